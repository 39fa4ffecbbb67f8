/*
 * Serializable pair of a push message and a chat message record, each stored and returned as given
 * through its own getter and setter, so one list item can carry either or both.
 */
package com.im.entity;

import com.almetor.androidclient.entity.PushMessageBean;

import java.io.Serializable;

public class MessageListBean implements Serializable {
	private PushMessageBean pushMessageBean;

	public PushMessageBean getPushMessageBean() {
		return pushMessageBean;
	}

	public void setPushMessageBean(PushMessageBean pushMessageBean) {
		this.pushMessageBean = pushMessageBean;
	}

	private MessageUserInfo messageUserInfo;

	public MessageUserInfo getMessageUserInfo() {
		return messageUserInfo;
	}

	public void setMessageUserInfo(MessageUserInfo messageUserInfo) {
		this.messageUserInfo = messageUserInfo;
	}
}
