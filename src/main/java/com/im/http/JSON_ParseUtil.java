package com.im.http;

import com.im.entity.BaseJsonEntity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON_ParseUtil {

	/**
	 * Reads "ret" (-1 when absent) and keeps the raw text as the message; text that is not a JSON
	 * object throws IOException.
	 */
	public static BaseJsonEntity parse(String result) throws IOException {
		try {
			JSONObject json = new JSONObject(result);
			BaseJsonEntity entity = new BaseJsonEntity();
			entity.setRet(json.optInt("ret", -1));
			entity.setMessage(result);
			return entity;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
