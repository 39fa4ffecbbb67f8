package com.privirix.master;

/** A UDP discovery reply: body holds the address of the next server. */
public class UDPBean {
	private HeadBean head;
	private Body body;

	public Body getBody() { return body; }

	public static class Body {
		private String ip;
		private int port;

		public String getIp() { return ip; }
		public int getPort() { return port; }
	}
}
