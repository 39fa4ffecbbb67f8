/*
 * Callback for a changed state, passing a state string and a checked flag.
 */
package com.almetor.androidclient.util;

public interface OnChangedListener {
	public void OnChanged(String state,boolean isChecked);
}
