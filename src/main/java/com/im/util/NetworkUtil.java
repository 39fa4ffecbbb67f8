package com.im.util;

import android.content.Context;

import com.privirix.master.NetworkInfo;

public class NetworkUtil {

	public static NetworkInfo2 getNetworkInfo(Context context) {
		NetworkInfo info = com.privirix.master.NetworkUtil.getNetworkInfo(context);
		NetworkInfo2 info2 = new NetworkInfo2();
		info2.setConn(info.isConn());
		info2.setWap(info.isWap());
		info2.setG2(info.isG2());
		info2.setG3(info.isG3());
		info2.setWifi(info.isWifi());
		return info2;
	}
}
