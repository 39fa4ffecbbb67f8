package com.im.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * POSTs params to url and hands the reply text to the listener.
 */
public class IGetBaseRequest {
	private IRequestBasetListener listener;
	private String url;
	private RequestParams params;

	public IGetBaseRequest(Context context, IRequestBasetListener listener, String url, RequestParams params) {
		this.listener = listener;
		this.url = url;
		this.params = params;
	}

	public HttpHandler createHttpTask() {
		return new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (listener != null) {
					listener.onSuccess(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (listener != null) {
					listener.onFailure(msg);
				}
			}
		});
	}
}
