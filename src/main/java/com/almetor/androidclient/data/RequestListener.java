/*
 * Callback contract for a request: begin, typed result, and no network connection.
 */
package com.almetor.androidclient.data;

public interface RequestListener<T> {
	public void onBegin();

	public void onComplete(T requestResultEntity);

	public void onNetworkNotConnection();
}
