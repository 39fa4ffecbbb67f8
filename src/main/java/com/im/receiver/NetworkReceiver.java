/*
 * Relays connectivity-change broadcasts to listeners kept in one static list shared by all
 * receiver instances. On each CONNECTIVITY_ACTION broadcast, the network state is read once
 * through NetworkUtil and passed to every registered listener in registration order.
 */
package com.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.im.util.INetworkChangeListener;
import com.im.util.NetworkInfo2;
import com.im.util.NetworkUtil;

import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver {

	/**
	 * Static, so listeners added here reach whichever receiver instance gets the broadcast. The
	 * contains checks in add and remove keep each listener in the list at most once.
	 */
	private static ArrayList<INetworkChangeListener> networkChangeListeners = new ArrayList<INetworkChangeListener>();
	
	public static void addNetworkChangeListeners(INetworkChangeListener networkChangeListener){
		if(!networkChangeListeners.contains(networkChangeListener)){
			networkChangeListeners.add(networkChangeListener);
		}
	}
	
	public static void removeNetworkChangeListeners(INetworkChangeListener networkChangeListener){
		if(networkChangeListeners.contains(networkChangeListener)){
			networkChangeListeners.remove(networkChangeListener);
		}
	}
	
	public static void clearNetworkChangeListeners(){
		networkChangeListeners.clear();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			 NetworkInfo2 networkInfo = NetworkUtil.getNetworkInfo(context);
			 for(INetworkChangeListener networkChangeListener : networkChangeListeners){
				 networkChangeListener.onNetworkChange(networkInfo, context);
			 }
		 }
	}
}
