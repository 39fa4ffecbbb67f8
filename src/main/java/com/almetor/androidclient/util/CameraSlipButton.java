package com.almetor.androidclient.util;

import android.content.Context;
import android.util.AttributeSet;

import com.almetor.androidclient.R;

/** The camera settings switch: a SlipButton with its own off background. */
public class CameraSlipButton extends SlipButton {
	public CameraSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.green_off);
	}
}
