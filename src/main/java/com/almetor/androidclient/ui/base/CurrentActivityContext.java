package com.almetor.androidclient.ui.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/** The most recently created screen, for dialogs shown from non-UI code. */
public class CurrentActivityContext {
	private static CurrentActivityContext instance = new CurrentActivityContext();
	private WeakReference<Context> current;

	public static CurrentActivityContext getInstance() {
		return instance;
	}

	public void setCurrentContext(Context context) {
		current = new WeakReference<Context>(context);
	}

	public Context getCurrentContext() {
		return current == null ? null : current.get();
	}
}
