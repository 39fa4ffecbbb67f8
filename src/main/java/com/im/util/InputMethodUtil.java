/*
 * Hides the soft keyboard for the window that contains the given view.
 */
package com.im.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	/**
	 * 隐藏键盘
	 *
	 * @param context
	 * @param inputForm
	 */
	public static void hideInputMethod(Context context, View inputForm){
		InputMethodManager imm = (InputMethodManager)context.getApplicationContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(inputForm.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
