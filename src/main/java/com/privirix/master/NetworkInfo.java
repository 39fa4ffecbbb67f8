package com.privirix.master;

import java.io.Serializable;

/**
 * Filled by NetworkUtil.getNetworkInfo, which sets at most one of wap, G2, G3 and wifi.
 */
public class NetworkInfo implements Serializable {
	private static final long serialVersionUID = -8291193456253193024L;
	private boolean wap;
	private boolean conn;
	private boolean G2;
	private boolean G3;
	private boolean wifi;

	public NetworkInfo() {

	}

	/**
	 * The parameter order (conn, G2, wap, G3, wifi) differs from the field order.
	 */
	public NetworkInfo(boolean conn, boolean G2, boolean wap, boolean G3, boolean wifi) {
		this.conn = conn;
		this.G2 = G2;
		this.wap = wap;
		this.G3 = G3;
		this.wifi = wifi;
	}

	public boolean isWap() {
		return wap;
	}

	public void setWap(boolean wap) {
		this.wap = wap;
	}

	public boolean isConn() {
		return conn;
	}

	public void setConn(boolean conn) {
		this.conn = conn;
	}

	public boolean isG2() {
		return G2;
	}

	public void setG2(boolean g2) {
		this.G2 = g2;
	}

	public boolean isG3() {
		return G3;
	}

	public void setG3(boolean g3) {
		this.G3 = g3;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

}
