package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

/**
 * Asks for the conversation list (last message of each peer).
 */
public class BuildOfftiomMessage extends BaseBuild {

	public BuildOfftiomMessage(Context context) {
		super(context, IMConfig.CMID_MSG_MESSAGE_LIST_REQ);
	}

	public JSONObject buildBody() {
		return put(new JSONObject(), "account", IMConfig.getItel(context));
	}
}
