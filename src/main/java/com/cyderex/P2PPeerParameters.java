/*
 * Serializable holder of two ids, two NAT type values, three IP/port pairs for the other side and
 * four boolean flags, with no logic beyond getters, setters and toString. It is the parameter type
 * of AVInterfaceAPI.GetP2PPeer.
 */
package com.cyderex;

import java.io.Serializable;

public class P2PPeerParameters implements Serializable
{
	/**
	 * Fields are package-private, so classes in com.cyderex can bypass the setters; until set,
	 * ints are 0, strings are null and booleans are false.
	 */
	int selfSsid;
	int otherSsid;
	int selfNATType;
	int otherNATType;
	String otherInterIP;
	int otherInterPort;
	String otherLocalIP;
	int otherLocalPort;
	String otherForwardIP;
	int otherForwardPort;
	/**
	 * The four flags are independent fields: nothing here stops several of them being true at
	 * once, or all of them being false.
	 */
	boolean localEnble;
	boolean islocal;
	boolean isInter;
	boolean isforward;
	/**
	 * Fixed at 1L so the serialized class identity stays stable across recompiles instead of being
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public P2PPeerParameters()
	{
		super();
	}
	public boolean getlocalEnble() {
		return localEnble;
	}
	public void setlocalEnble(boolean localEnble) {
		this.localEnble = localEnble;
	}
	public int getSelfSsid() {
		return selfSsid;
	}
	public void setSelfSsid(int selfSsid) {
		this.selfSsid = selfSsid;
	}
	public int getOtherSsid() {
		return otherSsid;
	}
	public void setOtherSsid(int otherSsid) {
		this.otherSsid = otherSsid;
	}
	public int getSelfNATType() {
		return selfNATType;
	}
	public void setSelfNATType(int selfNATType) {
		this.selfNATType = selfNATType;
	}
	public int getOtherNATType() {
		return otherNATType;
	}
	public void setOtherNATType(int otherNATType) {
		this.otherNATType = otherNATType;
	}
	public String getOtherInterIP() {
		return otherInterIP;
	}
	public void setOtherInterIP(String otherInterIP) {
		this.otherInterIP = otherInterIP;
	}
	public int getOtherInterPort() {
		return otherInterPort;
	}
	public void setOtherInterPort(int otherInterPort) {
		this.otherInterPort = otherInterPort;
	}
	public String getOtherLocalIP() {
		return otherLocalIP;
	}
	public void setOtherLocalIP(String otherLocalIP) {
		this.otherLocalIP = otherLocalIP;
	}
	public int getOtherLocalPort() {
		return otherLocalPort;
	}
	public void setOtherLocalPort(int otherLocalPort) {
		this.otherLocalPort = otherLocalPort;
	}
	public String getOtherForwardIP() {
		return otherForwardIP;
	}
	public void setOtherForwardIP(String otherForwardIP) {
		this.otherForwardIP = otherForwardIP;
	}
	public int getOtherForwardPort() {
		return otherForwardPort;
	}
	public void setOtherForwardPort(int otherForwardPort) {
		this.otherForwardPort = otherForwardPort;
	}
	public boolean getIsforward() {
		return isforward;
	}
	public void setIsforward(boolean isforward) {
		this.isforward = isforward;
	}
	public boolean getIsInter() {
		return isInter;
	}

	public void setIsInter(boolean isInter) {
		this.isInter = isInter;
	}

	public boolean getIslocal() {
		return islocal;
	}

	public void setIslocal(boolean islocal) {
		this.islocal = islocal;
	}
	
	/**
	 * Lists every field by name, and null strings print as "null".
	 */
	@Override
	public String toString() {
		return "P2PPeerParameters [selfSsid=" + selfSsid + ", otherSsid="
				+ otherSsid + ", selfNATType=" + selfNATType
				+ ", otherNATType=" + otherNATType + ", otherInterIP="
				+ otherInterIP + ", otherInterPort=" + otherInterPort
				+ ", otherLocalIP=" + otherLocalIP + ", otherLocalPort="
				+ otherLocalPort + ", otherForwardIP=" + otherForwardIP
				+ ", otherForwardPort=" + otherForwardPort + ", localEnble="
				+ localEnble + ", islocal=" + islocal + ", isInter=" + isInter
				+ ", isforward=" + isforward + "]";
	}
	
	
	
	
	
	
}
