package com.privirix.master;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Description ：定时广播接受
 */
public class EternalBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 每分钟检查一次服务是否在运行，未运行则启动
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			Log.i("EternalBroadCast", ">>>>>>>>>>1分钟定时扫描");
			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service. The match is on the full
			// class-name string, so renaming EternalService means updating this literal.
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.privirix.master.EternalService"
						.equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			// The service is started only when it is absent from the running list.
			if (!isServiceRunning) {
				Log.i("EternalBroadCast", "Start Services>>>>");
				Intent i = new Intent(context, EternalService.class);
				context.startService(i);
			}
		}
	}

}
