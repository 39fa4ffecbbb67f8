/*
 * Tracks connectivity changes: each received broadcast stores the active network's type name in
 * the static Constant.networkType, or null when no network is active, then passes that value to
 * the one listener, if set.
 */
package com.almetor.androidclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.almetor.androidclient.constant.Constant;

/**
 * 网络广播
 * 
 */
public class ConnectionBroadcast extends BroadcastReceiver {
	/**
	 * Only one listener is kept; setting a new one replaces the old, and null turns the callback
	 * off.
	 */
	private OnConnectionChangeListener onConnectionChangeListener;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null) {
			String type = info.getTypeName();
			// Written before the listener call, so code reading Constant.networkType inside
			// onChange sees the new value.
			Constant.networkType = type;
		} else
			Constant.networkType = null;

		if (onConnectionChangeListener != null) {
			onConnectionChangeListener.onChange(Constant.networkType);
		}
	}

	public OnConnectionChangeListener getOnConnectionChangeListener() {
		return onConnectionChangeListener;
	}

	public void setOnConnectionChangeListener(
			OnConnectionChangeListener onConnectionChangeListener) {
		this.onConnectionChangeListener = onConnectionChangeListener;
	}

	public interface OnConnectionChangeListener {
		public void onChange(String newType);
	}

}
