/*
 * Holds the shared constants of the messaging client: the socket endpoint, the command ids
 * exchanged with the server, the content prefixes that mark image and voice messages, and the
 * heartbeat interval. It also keeps a lazily filled static cache of the user's itel value, read
 * from the stored user info on first use.
 */
package com.im;

import android.content.Context;

import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;

public class IMConfig {
	public final static long MAX_SEQ = 4000000000l;
	public final static String SOCKET_IP = "im.chathost.example";
	public final static int SOCKET_PORT = 23433;
	public final static int CMID_HEART_BEAT_REQ = 0;
	public final static int CMID_HEART_BEAT_RSP = 0x10000;
	/**
	 * Each response id below equals its request id plus 0x100000, e.g. login request 0x1001 pairs
	 * with response 0x101001.
	 */
	public final static int CMID_MSG_LOGIN_REQ = 0x1001;
	public final static int CMID_MSG_LOGIN_RSP = 0x101001;
	public final static int CMID_MSG_LOGOUT_REQ = 0x1002;
	public final static int CMID_MSG_LOGOUT_RSP = 0x101002;
	public final static int CMID_MSG_DROPUSER_REQ = 0x1003;
	public final static int CMID_MSG_SEND_REQ = 0x1004;
	public final static int CMID_MSG_SEND_RSP = 0x101004;
	public final static int CMID_MSG_GET_USERSTATUS_REQ = 0x1006;
	public final static int CMID_MSG_GET_USERSTATUS_RSP = 0x101006;
	public final static int CMID_SET_READ_REQ = 0x1008;
	public final static int CMID_MSG_MESSAGE_LIST_REQ = 0x1009;
	public final static int CMID_MSG_MESSAGE_LIST_RSP = 0x101009;
	public final static int CMID_CONTACT_GET_RSP = 0x101007;
	public final static int CMID_GET_SINGLE_REQ = 0x100a;
	public final static int CMID_GET_SINGLE_RSP = 0x10100a;

	private static String itel;
	public final static String MSG_PIC_HEADER = "[image_platform]";
	//发送图片，语音过程中，失败后发送的标示
	public final static String MSG_PIC_LOCAL = "[pic_msg_local]";
	//本地发送语音前缀
	public static final String voice_local = "[voice_local]";
	//平台发送语音前缀
	public static final String voice_platform = "[voice_platform]";
	
	/**
	 * Heartbeat interval in milliseconds: 15 * 1000 = 15000.
	 */
	public static long HEARTBEATTIMER = 15 * 1000;
	public static boolean ISOPENSOCKET = false;

	/**
	 * The stored user info is read only while the cache is null; when no user info exists it
	 * returns null and leaves the cache unset, so a later call tries again. setItel replaces or
	 * clears the cached value.
	 */
	public static String getItel(Context context) {
		if (itel == null) {
			UserInfo info = UserInfoUtil.getUserInfo(context);

			if (info == null) {
				return null;
			}
			itel = info.getItel();
		}
		return itel;
	}

	public static void setItel(String itel) {
		IMConfig.itel = itel;
	}
}
