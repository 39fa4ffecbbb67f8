/*
 * Posts push notifications under the single id Constant.PUSH_NOTIFICATION, so each new one
 * replaces the last, and constructing an instance clears whatever is showing. Tapping opens
 * WelcomeActivity or MessageMainActivity depending on Constant.isstart, with the extra
 * pushNotification set to 1.
 */
package com.almetor.androidclient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.ui.message.MessageMainActivity;
import com.almetor.androidclient.ui.welcome.WelcomeActivity;

public class MyNotification {
	private Context context;
	private NotificationManager nm;

	public MyNotification(Context context) {
		this.context = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constant.PUSH_NOTIFICATION);
	}

	/**
	 * 显示信息
	 * 
	 * @param title
	 * @param content
	 */
	public void showNotification(String title, String content) {
		// This local manager shadows the field obtained in the constructor; both come from the
		// same system service.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification no;
		no = new Notification(R.drawable.icon_notification, title,System.currentTimeMillis());
		no.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		no.ledARGB = Color.BLUE;
		no.ledOnMS = 5000;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		no.flags |= Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent =null;
		if(!Constant.isstart){
			notificationIntent = new Intent(context, WelcomeActivity.class);
		}else{
			notificationIntent = new Intent(context, MessageMainActivity.class);
		}
		notificationIntent.putExtra("pushNotification", "1");
		// Request code 0 with flags 0 means an existing matching PendingIntent is reused without
		// updating its extras; that does not matter here because the extra value is always 1.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		no.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		nm.notify(Constant.PUSH_NOTIFICATION, no);
	}

}
