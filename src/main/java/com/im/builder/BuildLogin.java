package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONObject;

public class BuildLogin extends BaseBuild {

	public BuildLogin(Context context) {
		super(context, IMConfig.CMID_MSG_LOGIN_REQ);
	}

	public JSONObject buildBody() {
		return put(new JSONObject(), "account", IMConfig.getItel(context));
	}
}
