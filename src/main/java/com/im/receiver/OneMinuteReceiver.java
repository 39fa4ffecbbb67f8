/*
 * Uses the once-a-minute time-tick broadcast as a heartbeat that reopens the message socket when a
 * logged-in user's socket has dropped. start registers a fresh receiver instance with the given
 * context, and stop unregisters that same instance. stop therefore needs a context matching the
 * one passed to start.
 */
package com.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.im.IMConfig;
import com.im.manager.MessageManager;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;

public class OneMinuteReceiver extends BroadcastReceiver {

	private final String TAG = "OneMinuteReceiver";
	private OneMinuteReceiver oneMinuteReceiver;
	
	private static OneMinuteReceiver instance;
    public static OneMinuteReceiver getInstance() {
        if (instance == null) {
        	instance = new OneMinuteReceiver();
        }
        return instance;
    }
	
	/**
	 * ACTION_TIME_TICK is delivered only to receivers registered in code, so registration happens
	 * here at runtime.
	 */
	public void start(Context context) {
		Log.d(TAG, "开启一分钟广播");
    	IntentFilter filter = new IntentFilter(); 
    	filter.addAction(Intent.ACTION_TIME_TICK); 
    	oneMinuteReceiver = new OneMinuteReceiver();
		 context.registerReceiver(oneMinuteReceiver, filter);
	}
	
	public void stop(Context context) {
		Log.d(TAG, "停止一分钟广播");
    	if (oneMinuteReceiver != null) {
    		context.unregisterReceiver(oneMinuteReceiver);
    	}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			UserInfo userinfo = UserInfoUtil.getUserInfo(context);
			if (userinfo != null) {
				if (IMConfig.ISOPENSOCKET) {
					boolean isopen = MessageManager.getInstance().isOpenSocket();
					if (!isopen) {
						
						Log.d(TAG, "一分钟广播--消息 已经离线---准备重连2");
						MessageManager.getInstance().initSocket(context, IMConfig.getItel(context));
					} else {
						Log.d(TAG, "一分钟广播--消息在线中");
					}
					
				} else {
					Log.d(TAG, "一分钟广播--用户已经正常退出");
				}
			} else {
				Log.d(TAG, "一分钟广播--用户未登陆");
			}
		}
	}

}
