package com.im.onlisten;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.im.IMConfig;
import com.im.handler.MessageSendDispatch;
import com.im.manager.MessageManager;
import com.im.receiver.NetworkReceiver;
import com.im.receiver.OneMinuteReceiver;
import com.im.util.INetworkChangeListener;
import com.im.util.NetworkInfo2;

/**
 * Starts the heartbeat and the reconnect watchers after the chat login, stops them on logout or
 * when the account logs in elsewhere.
 */
public class LinstenManage {

	private static NetworkReceiver networkReceiver;

	private static INetworkChangeListener networkChangeListener = new INetworkChangeListener() {
		@Override
		public void onNetworkChange(NetworkInfo2 networkInfo2, Context context) {
			if (networkInfo2.isConn() && IMConfig.ISOPENSOCKET
					&& !MessageManager.getInstance().isOpenSocket()) {
				MessageManager.getInstance().initSocket(context, IMConfig.getItel(context));
			}
		}
	};

	public static synchronized void startIM(Context context) {
		IMConfig.ISOPENSOCKET = true;
		MessageSendDispatch.sendHeartbeat(null, context);
		if (networkReceiver == null) {
			OneMinuteReceiver.getInstance().start(context);
			networkReceiver = new NetworkReceiver();
			NetworkReceiver.addNetworkChangeListeners(networkChangeListener);
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static synchronized void ExitIM(Context context) {
		context = context.getApplicationContext();
		IMConfig.ISOPENSOCKET = false;
		MessageSendDispatch.shopHeartbeat();
		if (networkReceiver != null) {
			OneMinuteReceiver.getInstance().stop(context);
			NetworkReceiver.removeNetworkChangeListeners(networkChangeListener);
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		MessageManager.getInstance().close();
	}
}
