package com.almetor.androidclient.ui.view;

import android.view.View;

/** The height animation of com.privirix.master, under the name BaseActivity uses. */
public class ExpandAnimation extends com.privirix.master.ExpandAnimation {
	public ExpandAnimation(View v, int fromHeight, int toHeight) {
		super(v, fromHeight, toHeight);
	}
}
