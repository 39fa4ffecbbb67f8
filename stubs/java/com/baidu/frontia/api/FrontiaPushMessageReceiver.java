// Stands in for the push SDK's receiver base: hands the app's subclass the bind result and each message that the stand-in PushManager broadcasts.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("channel_id")) {
			onBind(context, 0, "", intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), "");
		} else {
			onMessage(context, intent.getStringExtra("message_string"), null);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
