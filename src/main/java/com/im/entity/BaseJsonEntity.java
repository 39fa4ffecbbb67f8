package com.im.entity;

/**
 * An HTTP reply: its "ret" (0 = ok) and the raw text.
 */
public class BaseJsonEntity {
	private int ret;
	private String message;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
