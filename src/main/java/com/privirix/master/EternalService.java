/*
 * Background service that, on each start command, reconnects the socket session from saved login
 * settings when the app allows it. It first makes sure the application still holds a notification
 * context. If it reconnects, it broadcasts the restored user info.
 */
package com.privirix.master;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EternalService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {		
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		S.o(">>>EternalService->onStartCommand>>");
		boolean is_connect = NetworkUtil.hasConnection(this);
		// When the stored notification context is null, the application context is stored again,
		// so later code that reads it gets a value.
		if(MasterApplication.getInstanse().getNotifiContext() == null){
			MasterApplication.getInstanse().setNotifiContext(getApplication().getApplicationContext());
			S.o(">>>context is null 重新设置Context.>>");
		}
		S.o("<<<EternalService-->MasterApplication.getInstanse().getContext() is null ="+(MasterApplication.getInstanse().getNotifiContext()==null) +"<<");
		// Saved settings decide the reconnect: a null or empty itel blocks it, and a missing port
		// reads as 0.
		String itel = PreferenceManager.getDefaultSharedPreferences(this).getString("itel", null);
		String domain = PreferenceManager.getDefaultSharedPreferences(this).getString("domain", null);
		int port = PreferenceManager.getDefaultSharedPreferences(this).getInt("port", 0);
		// Reconnection needs all five conditions: background reconnection enabled, Constant.mtype
		// equal to -2, not logged out, a network connection, and a non-empty saved itel.
		if(Config.background_can_reconnection){
			if(Constant.mtype == -2){
				if(!Config.is_loginout){
					// 再次初始化socket连接
					if (is_connect) {
						if(!TextUtils.isEmpty(itel)){
							S.o(">>>满足条件，重新连接>>");
							MasterApplication.getInstanse().initializeLibrary(itel, domain, port, getApplication().getApplicationContext(), null);
							// After initializeLibrary, the same itel, domain and port are
							// broadcast so receivers can set the user info.
							Intent i = new Intent();
							i.setAction("com.privirix.background.set.userinfo");
							i.putExtra("itel", itel);
							i.putExtra("domain", domain);
							i.putExtra("port", port);
							sendBroadcast(i);
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		S.o(">>>>>>>>>>>>>>>>>EternalService onDestroy");
	}

	
}
