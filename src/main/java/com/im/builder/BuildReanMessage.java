package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

/**
 * Marks the messages from deaccount as read.
 */
public class BuildReanMessage extends BaseBuild {

	public BuildReanMessage(Context context) {
		super(context, IMConfig.CMID_SET_READ_REQ);
	}

	public JSONObject buildBody(String deaccount) {
		return put(new JSONObject(), "srcaccount", IMConfig.getItel(context), "destaccount", deaccount);
	}
}
