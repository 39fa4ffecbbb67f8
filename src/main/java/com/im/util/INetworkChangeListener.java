/*
 * Callback that NetworkReceiver calls with the current network state on connectivity changes.
 */
package com.im.util;

import android.content.Context;

public interface INetworkChangeListener {

	void onNetworkChange(NetworkInfo2 networkInfo2, Context context);
}
