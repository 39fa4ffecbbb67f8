/*
 * Builds the heartbeat packet. The header carries the next sequence number from the application,
 * with type 0 and status 0. The body builder returns null, and merge ignores its body argument.
 * The packet is always {"body":"","head":header}.
 */
package com.privirix.master;

import com.privirix.message.IMessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳消息包
 */
public class HeartbeatMessageBuilder implements IMessageBuilder{

	@Override
	public JSONObject buildHeaderMessage() {
		int seq = MasterApplication.getInstanse().getReq();
		JSONObject headObj = null;
		try {
			headObj = new JSONObject();
			headObj.put("seq", seq);
			headObj.put("type", 0);
			headObj.put("status", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return headObj;
	}

	@Override
	public JSONObject buildBodyMessageWithParams(String... params) {
		return null;
	}

	@Override
	public JSONObject merge(JSONObject head, JSONObject body) {
		JSONObject main = null;
		try {
			main = new JSONObject();
			// The body argument is not used; the body is always an empty string.
			main.put("body", "");
			main.put("head", head);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return main;
	}

}
