package com.im.entity;

import java.io.Serializable;

/**
 * One chat message row (table messageuserinfo). type: 1 peer, 2 mine; mesType: 1 ok, 2 failed, 3 sending.
 */
public class MessageUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int msgid;
	private int type;
	private int mesType;
	private int unread;
	private String time;
	private String myItel;
	private String deItel;
	private String content;
	private String myphotopic;
	private String dephotopic;
	private String denickname;
	private long seq;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMesType() {
		return mesType;
	}

	public void setMesType(int mesType) {
		this.mesType = mesType;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMyItel() {
		return myItel;
	}

	public void setMyItel(String myItel) {
		this.myItel = myItel;
	}

	public String getDeItel() {
		return deItel;
	}

	public void setDeItel(String deItel) {
		this.deItel = deItel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMyphotopic() {
		return myphotopic;
	}

	public void setMyphotopic(String myphotopic) {
		this.myphotopic = myphotopic;
	}

	public String getDephotopic() {
		return dephotopic;
	}

	public void setDephotopic(String dephotopic) {
		this.dephotopic = dephotopic;
	}

	public String getDenickname() {
		return denickname;
	}

	public void setDenickname(String denickname) {
		this.denickname = denickname;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
}
