/*
 * Static helpers that write info and error log lines under the tag "itel".
 */
package com.privirix.master;

import android.util.Log;

public class L {
	public static void i(String msg){
		Log.i("itel", msg);
	}
	public static void e(String msg){
		Log.e("itel", msg);
	}
}
