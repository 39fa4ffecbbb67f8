package com.almetor.androidclient.util;

import java.security.MessageDigest;

public class Md5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String MD5(String s) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** New data format: the MD5 result hashed once more. */
	public static String MD5New(String md5) {
		return MD5(md5);
	}
}
