package com.almetor.androidclient.entity;

import java.io.Serializable;

public class CheckPhoneCodeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String phone;
	private String mail;
	private String question1;
	private String question2;
	private String question3;
	private int userId;
	public String getUsername() { return username; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getMail() { return mail; }
	public void setMail(String mail) { this.mail = mail; }
	public String getQuestion1() { return question1; }
	public String getQuestion2() { return question2; }
	public String getQuestion3() { return question3; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
}
