package com.almetor.androidclient.util;

import android.text.TextUtils;

public class TimeUtil {

	/** List time of a "yyyy-MM-dd HH:mm[:ss]" message: "HH:mm" today, "昨天", else the day. */
	public static String showPushList(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		String day = StringUtil.changeData(time);
		return "今天".equals(day) && time.length() >= 16 ? time.substring(11, 16) : day;
	}
}
