/*
 * Stores a NetType's connection type and IP in the default SharedPreferences and rebuilds a
 * NetType from the same two keys.
 */
package com.privirix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privirix.entity.NetType;

public class PreferenceUtil {
	/**
	 * 保存网络
	 */
	public static void saveNet(Context context,NetType netType) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("conn_type", netType.getConnType());
		editor.putString("conn_ip",   netType.getConnIP());
		editor.commit();
	}
	/**
	 * 获取网络
	 */
	public static NetType getNet(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String type = sp.getString("conn_type", null);
		String ip = sp.getString("conn_ip", null);
		// Before any save both values are null, yet a NetType is still returned; the constructor
		// takes ip first, then type.
		return new NetType(ip, type);
	}
}
