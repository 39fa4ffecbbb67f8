package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

/**
 * Asks for the history with one peer: limit messages, skipping the newest start ones.
 */
public class BuildMyItelMessageListMessage extends BaseBuild {

	public BuildMyItelMessageListMessage(Context context) {
		super(context, IMConfig.CMID_GET_SINGLE_REQ);
	}

	public JSONObject buildBody(String deaccount, String start, String limit) {
		return put(new JSONObject(), "srcaccount", IMConfig.getItel(context), "destaccount", deaccount,
				"start", start, "limit", limit);
	}
}
