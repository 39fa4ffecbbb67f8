package com.im.entity;

/**
 * An incoming message frame (type 4100), read by Gson.
 */
public class MessageReadInfo {
	private HeaderEntity head;
	private Body body;

	public Body getBody() {
		return body;
	}

	public static class Body {
		private String srcaccount;
		private String destaccount;
		private String content;
		private int msgid;

		public String getSrcaccount() {
			return srcaccount;
		}

		public String getDestaccount() {
			return destaccount;
		}

		public String getContent() {
			return content;
		}

		public int getMsgid() {
			return msgid;
		}
	}
}
