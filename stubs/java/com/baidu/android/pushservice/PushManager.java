// Stands in for the push SDK's PushManager: startWork gives this device a new channel and broadcasts the bind result
// to the app; a thread then asks the push service (here the stand-in server) for the channel's messages each second
// and broadcasts each one, as the SDK's service does.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {
	static volatile Context app;
	static volatile String channel;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		boolean running = channel != null;
		app = context.getApplicationContext();
		channel = UUID.randomUUID().toString().replace("-", "");
		send(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("channel_id", channel).putExtra("user_id", channel.substring(0, 16)));
		if (running) return;
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
					try (InputStream in = new URL("http://server.example/pushservice/messages.json?channel_id=" + channel).openStream()) {
						JSONArray a = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
						for (int i = 0; i < a.length(); i++)
							send(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", a.getString(i)));
					}
				} catch (Exception e) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void send(Intent i) {
		Context c = app;
		new Handler(Looper.getMainLooper()).post(() -> c.sendBroadcast(i.setPackage(c.getPackageName())));
	}
}
