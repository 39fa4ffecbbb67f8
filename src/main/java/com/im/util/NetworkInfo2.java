package com.im.util;

import com.privirix.master.NetworkInfo;

/**
 * The network state, named apart from android.net.NetworkInfo.
 */
public class NetworkInfo2 extends NetworkInfo {
	private static final long serialVersionUID = 1L;
}
