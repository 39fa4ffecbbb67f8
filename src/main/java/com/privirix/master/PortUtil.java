package com.privirix.master;

public class PortUtil {

	private static final int[] PORTS = new int[] {
		11111, 11112, 11113, 11114, 11115,
		11116, 11117, 11118, 11119
	};
	
	private static int index = 0;
	
	/**
	 * index advances before the read, so the first call returns 11112, and 11111 comes only after
	 * wrapping.
	 */
	public static int getNextPort() {
		index ++;
		if (index >= PORTS.length) {
			index = 0;
		}
		return PORTS[index];
	}
}
