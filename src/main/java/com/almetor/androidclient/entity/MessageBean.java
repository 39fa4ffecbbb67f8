/*
 * Carries one chat message together with the sender's nickname and photo path, the two itel values
 * involved and a read flag, and can be serialized as a whole.
 */
package com.almetor.androidclient.entity;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nickname;//好友昵称
	private String data;//发送信息的时间
	private String msg;//信息内容
	private String hostUserItel;//主机的itel号
	private String targetItel;//登录用户的itel号
	private String photo_file_name;//好友头像的路径
	/**
	 * Primitive boolean, so an object built with the no-argument constructor starts out unread
	 * (false).
	 */
	private boolean isRead;//是否已读消息
	
	/**
	 * Takes isRead last, after six String values whose order must match the parameter list,
	 * because the compiler cannot tell them apart.
	 */
	public MessageBean(String nickname, String data, String msg,
			String hostUserItel, String targetItel, String photo_file_name,boolean isRead) {
		super();
		this.nickname = nickname;
		this.data = data;
		this.msg = msg;
		this.hostUserItel = hostUserItel;
		this.targetItel = targetItel;
		this.photo_file_name = photo_file_name;
		this.isRead=isRead;
	}
	public MessageBean() {
		super();
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getHostUserItel() {
		return hostUserItel;
	}
	public void setHostUserItel(String hostUserItel) {
		this.hostUserItel = hostUserItel;
	}
	public String getTargetItel() {
		return targetItel;
	}
	public void setTargetItel(String targetItel) {
		this.targetItel = targetItel;
	}
	public String getPhoto_file_name() {
		return photo_file_name;
	}
	public void setPhoto_file_name(String photo_file_name) {
		this.photo_file_name = photo_file_name;
	}
	/**
	 * The accessor pair follows boolean bean naming, isRead and setRead, rather than getIsRead.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
}
