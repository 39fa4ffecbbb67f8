package com.almetor.androidclient.entity;

import java.io.Serializable;

public class PushMessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	private String type;
	private String time;
	private String itel;
	private int isreadetype;
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getItel() { return itel; }
	public void setItel(String itel) { this.itel = itel; }
	public int getIsreadetype() { return isreadetype; }
	public void setIsreadetype(int isreadetype) { this.isreadetype = isreadetype; }
}
