package com.almetor.androidclient.util;

import android.content.Context;

import com.privirix.master.NetworkUtil;

public class NetUtil {

	public static boolean isConnect(Context context) {
		return NetworkUtil.hasConnection(context);
	}
}
