// Stands in for xUtils' HttpUtils: requests and downloads over HttpURLConnection.
package com.lidroid.xutils;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, null, callBack));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>("GET", url, null, target, callBack));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		new Thread(handler).start();
		return handler;
	}
}
