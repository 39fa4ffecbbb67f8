package com.privirix.master;

public class TimeUtil {

	/** Two digits: 5 gives "05". */
	public static String fillBit(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
