package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

public class BuildLogout extends BaseBuild {

	public BuildLogout(Context context) {
		super(context, IMConfig.CMID_MSG_LOGOUT_REQ);
	}

	public JSONObject buildBody() {
		return put(new JSONObject(), "account", IMConfig.getItel(context));
	}
}
