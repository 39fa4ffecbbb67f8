package com.privirix.master;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtil {
	public static final String NETWORKTYPE_INVALID = "unknown";
	public static final String NETWORKTYPE_WAP = "WAP";
	public static final String NETWORKTYPE_2G = "2G";
	public static final String NETWORKTYPE_3G = "3G";
	public static final String NETWORKTYPE_WIFI = "WIFI";
	/**
	 * Keeps the last result. A connected type other than WIFI or MOBILE is stored as its type
	 * name.
	 */
	private static String mNetWorkType;

	public static NetworkInfo getNetworkInfo(Context context) {
		// conn starts true. A null or empty type, or "unknown", turns it off; no type flag is set
		// then.
		NetworkInfo info = new NetworkInfo(true, false, false, false, false);
		String netWorkType = getNetWorkType(context);
		if (TextUtils.isEmpty(netWorkType)) {
			info.setConn(false);
		} else {
			if (netWorkType.equals(NETWORKTYPE_WIFI)) {
				info.setWifi(true);
			} else if (netWorkType.equals(NETWORKTYPE_2G)) {
				info.setG2(true);
			} else if (netWorkType.equals(NETWORKTYPE_3G)) {
				info.setG3(true);
			} else if (netWorkType.equals(NETWORKTYPE_WAP)) {
				info.setWap(true);
			} else if (netWorkType.equals(NETWORKTYPE_INVALID)) {
				info.setConn(false);
			}
		}

		return info;
	}

	public static String getNetWorkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				// Any default proxy host makes a mobile link WAP, whatever its speed.
				String proxyHost = Proxy.getDefaultHost();
				mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? NETWORKTYPE_3G
						: NETWORKTYPE_2G) : NETWORKTYPE_WAP;
			} else {
				mNetWorkType = type;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}

		return mNetWorkType;
	}

	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// EVDO_0 and faster count as 3G. 1xRTT, CDMA, EDGE, GPRS, unknown and unlisted types count
		// as 2G.
		switch (telephonyManager.getNetworkType()) { // 判断是否为快速移动网络
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false; // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true; // ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true; // ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false; // ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true; // ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true; // ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true; // ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true; // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			/*
			 * 未知网络
			 */
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return false;
		}
	}

	/**
	 * Returns the active network's type name even when that network is not connected; null when
	 * none is active.
	 */
	public static String getConnectType(Context context) {
		String mConnectTypeStr = null;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			mConnectTypeStr = mNetworkInfo.getTypeName();
		}
		return mConnectTypeStr;
	}

	/**
	 * True whenever an active network exists, connected or not.
	 */
	public static boolean hasConnection(Context context) {
		if (getConnectType(context) == null)
			return false;
		else
			return true;
	}

	public static boolean isWifiOr3G(Context context) {
		// getNetWorkType runs twice, so the two checks can see different results.
		return NETWORKTYPE_3G.equals(getNetWorkType(context)) || NETWORKTYPE_WIFI.equals(getNetWorkType(context));
	}

}
