/*
 * Serializable holder for an IP string and a port, with package-private fields that start as null
 * and 0 until set.
 */
package com.cyderex;

import java.io.Serializable;

public class InterAddr implements Serializable
{
	String interIP;
	int interport;
	
	private static final long serialVersionUID = 1L;

	public InterAddr() {
		super();
	}

	public String getInterIP() {
		return interIP;
	}

	public void setInterIP(String interIP) {
		this.interIP = interIP;
	}

	public int getInterport() {
		return interport;
	}

	public void setInterport(int interport) {
		this.interport = interport;
	}
	

}
