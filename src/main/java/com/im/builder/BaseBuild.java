package com.im.builder;

import android.content.Context;
import android.content.SharedPreferences;

import com.im.IMConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat request {"body":{...},"head":{"seq":n,"type":T,"status":0}}. The seq comes from a counter
 * kept in preferences, so it stays unique across restarts (rows are matched by it).
 */
public abstract class BaseBuild {
	protected Context context;
	private int type;
	protected long seq;

	public BaseBuild(Context context, int type) {
		this.context = context;
		this.type = type;
		this.seq = nextSeq(context);
	}

	private static synchronized long nextSeq(Context context) {
		SharedPreferences sp = context.getSharedPreferences("IMSEQ", Context.MODE_PRIVATE);
		long seq = sp.getLong("seq", 0) % IMConfig.MAX_SEQ + 1;
		sp.edit().putLong("seq", seq).commit();
		return seq;
	}

	public JSONObject buildHeader() {
		return put(new JSONObject(), "seq", seq, "type", type, "status", 0);
	}

	public JSONObject merge(JSONObject header, Object body) {
		return put(new JSONObject(), "body", body, "head", header);
	}

	/** Puts key, value, key, value, ... into json. */
	protected static JSONObject put(JSONObject json, Object... keyValues) {
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
