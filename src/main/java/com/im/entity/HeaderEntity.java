package com.im.entity;

/**
 * The "head" of every chat frame.
 */
public class HeaderEntity {
	private long seq;
	private int type;
	private int status;
	private String account;

	public int getType() {
		return type;
	}
}
