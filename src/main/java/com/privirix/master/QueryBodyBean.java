package com.privirix.master;

/**
 * Unset ints stay 0 and unset Strings null.
 */
public class QueryBodyBean {
	private int bakport;
	private String description;
	private String destaccount;
	private String relayip;
	private int relayport;
	private int sessionid;

	public int getBakport() {
		return bakport;
	}

	public void setBakport(int bakport) {
		this.bakport = bakport;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDestaccount() {
		return destaccount;
	}

	public void setDestaccount(String destaccount) {
		this.destaccount = destaccount;
	}

	public String getRelayip() {
		return relayip;
	}

	public void setRelayip(String relayip) {
		this.relayip = relayip;
	}

	public int getRelayport() {
		return relayport;
	}

	public void setRelayport(int relayport) {
		this.relayport = relayport;
	}

	public int getSessionid() {
		return sessionid;
	}

	public void setSessionid(int sessionid) {
		this.sessionid = sessionid;
	}

	/**
	 * bakport is left out of the text.
	 */
	@Override
	public String toString() {
		return "BodyBean [description=" + description + ", destaccount=" + destaccount + ", relayip=" + relayip
				+ ", relayport=" + relayport + ", sessionid=" + sessionid + "]";
	}

}
