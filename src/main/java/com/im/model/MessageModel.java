/*
 * Maps a JSON string onto MessageReadInfo with Gson, matching keys to its fields.
 */
package com.im.model;

import com.google.gson.Gson;
import com.im.entity.MessageReadInfo;

public class MessageModel {
	
	
	public static MessageReadInfo parsingReadJson(String jsonStr) {
		Gson gson = new Gson();
		MessageReadInfo roomInfo = gson.fromJson(jsonStr,MessageReadInfo.class);
		return roomInfo;
	}
}
