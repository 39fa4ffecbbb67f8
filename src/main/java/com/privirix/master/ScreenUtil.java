package com.privirix.master;

import android.app.KeyguardManager;
import android.content.Context;

public class ScreenUtil {

	public static boolean isScreenLocked(Context context) {
		return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}
}
