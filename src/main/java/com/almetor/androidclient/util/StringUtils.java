/*
 * Stateless static helpers that validate strings (integer, email, mobile number, voice or image
 * file suffix), make timestamp file names, swap full-width colons, format distances and parse ints
 * with a default.
 */
package com.almetor.androidclient.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * True only if Integer.parseInt accepts the text: "-12" passes, while "12.0" or a value beyond
	 * the int range fails.
	 */
	public static boolean isInt(String text) {
		boolean ret = false;
		if (text == null || text.length() == 0) {
			return ret;
		}
		try {
			Integer.parseInt(text);
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	public static boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isMobile(String mobile) {
		// Eleven digits in total: a prefix from 13x, 14x, 15x (except 154), 17x, 18x or 19x, then
		// eight digits, so "13912345678" matches and "15412345678" does not.
		String regex = "^((13[0-9])|(14[0-9])|(15[^4\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";// 11位电话号码

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * Suffix checks here and in isImage ignore case and throw on null text.
	 */
	public static boolean isVoice(String text) {
		String s = text.toLowerCase();
		return s.endsWith(".amr");
	}

	public static final String[] imageEndWiths = { ".jpg", ".gif", ".png",
			".bmp" };

	public static boolean isImage(String text) {
		String s = text.toLowerCase();

		for (int i = 0; i < imageEndWiths.length; i++) {
			String endWidth = imageEndWiths[i];
			if (s.endsWith(endWidth)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The extension is taken from the last dot, so "a.b.jpg" becomes the current milliseconds plus
	 * ".jpg", and a name with no dot gets the milliseconds alone; two calls in the same
	 * millisecond give the same name.
	 */
	public static String createNewFileName(String oldFileName) {
		int i = oldFileName.lastIndexOf(".");
		String end = i < 0 ? "" : oldFileName.substring(i, oldFileName.length());
		String newName = String.valueOf(System.currentTimeMillis()) + end;

		return newName;
	}

	public static boolean isTrimEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Replaces each full-width colon with an ASCII colon and keeps every other character; null
	 * gives null.
	 */
	public static String itrim(String beginTimeDis) {
		if (beginTimeDis != null) {
			int length = beginTimeDis.length();
			StringBuffer buffer = new StringBuffer();
			char c;
			for (int i = 0; i < length; i++) {
				c = beginTimeDis.charAt(i);
				if (c == '：') {
					buffer.append(":");
				} else {
					buffer.append(c);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * Negative gives "0m", and under 100 is truncated to whole metres (99.9 gives "99m"). From 100
	 * up the value is in km with at most three decimals: 100 gives "0.1km" and 1234.5678 gives
	 * "1.235km".
	 */
	public static String getLocationDis(double distance) {
		String s = null;
		if (distance < 0) {
			s = "0m";
		} else if (distance < 100) {
			int d = (int) distance;
			s = String.valueOf(d) + "m";
		} else {
			double f = distance / 1000;
			DecimalFormat df = new DecimalFormat("#.###");
			String desc = df.format(f);
			s = String.valueOf(desc) + "km";
		}

		return s;
	}
	
	/**
	 * Returns the parsed value, or the given default i when parsing fails, after printing the
	 * stack trace.
	 */
	public static int toInt(String nextText,int i) {
		try {
			i = Integer.parseInt(nextText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
}
