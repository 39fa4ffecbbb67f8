/*
 * Shows a loading dialog from the dialog_loaddata layout that the user cannot dismiss, and can
 * replace the load_tv text with a message from the caller.
 */
package com.almetor.androidclient.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.almetor.androidclient.R;

public class DialogLoadingUtil extends Dialog {
	private final String TAG = "DialogLoadingUtil";
	private String load_content;

	public DialogLoadingUtil(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets load_content; the other two leave it null, so the layout's own
	 * text stays.
	 */
	public DialogLoadingUtil(Context context,int theme,String load_content) {
		super(context, theme);  
		this.load_content = load_content;
	}

	public DialogLoadingUtil(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loaddata);
		// This runs in onCreate, after construction, so it overrides a cancelable value passed to
		// the three-argument constructor.
		setCancelable(false);
		if (!TextUtils.isEmpty(load_content))
			((TextView) findViewById(R.id.load_tv)).setText(load_content);
	}
}
