package com.almetor.androidclient.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isNullOrEmpty(str);
	}

	/** The "new data format" flag LoginActivity stores in prefs "isnewdata": 1 means on. */
	public static boolean isnewdata(Context context) {
		return context.getSharedPreferences("isnewdata", Context.MODE_PRIVATE).getInt("isnewdata", 0) == 1;
	}

	/** "今天", "昨天" or the day "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm" time. */
	public static String changeData(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		if (date.startsWith(f.format(cal.getTime()))) {
			return "今天";
		}
		cal.add(Calendar.DATE, -1);
		if (date.startsWith(f.format(cal.getTime()))) {
			return "昨天";
		}
		return date.length() > 10 ? date.substring(0, 10) : date;
	}
}
