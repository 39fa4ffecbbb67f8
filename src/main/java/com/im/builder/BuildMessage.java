package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

/**
 * Sends a message. The server's ack echoes this head's seq and account.
 */
public class BuildMessage extends BaseBuild {

	public BuildMessage(Context context) {
		super(context, IMConfig.CMID_MSG_SEND_REQ);
	}

	public long getSeqs() {
		return seq;
	}

	@Override
	public JSONObject buildHeader() {
		return put(super.buildHeader(), "account", IMConfig.getItel(context));
	}

	public JSONObject buildBody(String myItel, String destItel, String content) {
		return put(new JSONObject(), "srcaccount", myItel, "destaccount", destItel, "content", content);
	}
}
