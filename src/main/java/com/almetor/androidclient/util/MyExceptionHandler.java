/*
 * Acts as an uncaught-exception handler that runs the app's exit routine and then passes the crash
 * to whichever default handler was installed when this object was constructed.
 */
package com.almetor.androidclient.util;

import android.content.Context;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultUEH;

	public MyExceptionHandler(Context context) {
		this.context = context;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Exit runs first, and the crash is delegated afterwards.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		ExitSystemUtil.exit(context, false);

		defaultUEH.uncaughtException(t, e);
	}

	private void sendToServer(String stacktrace, String filename) {

	}

}
