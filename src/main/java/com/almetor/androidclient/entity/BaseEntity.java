package com.almetor.androidclient.entity;

public class BaseEntity {
	private String code;
	private String msg;
	private int ret;
	private String message;
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public int getRet() { return ret; }
	public void setRet(int ret) { this.ret = ret; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
