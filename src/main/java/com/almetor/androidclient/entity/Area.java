package com.almetor.androidclient.entity;

public class Area {
	private int id;
	private String code;
	private int capital;
	private String name;
	private int parentId;
	private String sequence;
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public void setCapital(int capital) { this.capital = capital; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	public void setSequence(String sequence) { this.sequence = sequence; }
}
