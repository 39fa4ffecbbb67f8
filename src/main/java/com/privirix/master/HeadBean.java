package com.privirix.master;

/** The "head" object of a server message. */
public class HeadBean {
	private int seq;
	private int type;
	private int status;

	public int getSeq() { return seq; }
	public int getType() { return type; }
	public int getStatus() { return status; }
}
