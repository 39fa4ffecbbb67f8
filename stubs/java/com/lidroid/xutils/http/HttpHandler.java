// Stands in for xUtils' HttpHandler: one request on a background thread, its result posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {
	private final String method, url, target;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public HttpHandler(String method, String url, RequestParams params, String target, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		int code = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			if (params != null) params.writeTo(c);
			code = c.getResponseCode();
			if (code >= 300) throw new IOException(c.getResponseMessage());
			Object result;
			try (InputStream in = c.getInputStream()) {
				if (target == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					result = out.toString("UTF-8");
				} else {
					File file = new File(target);
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					result = file;
				}
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			post(() -> callBack.onSuccess(info));
		} catch (final Exception e) {
			final HttpException error = new HttpException(code, e.getMessage(), e);
			post(() -> callBack.onFailure(error, error.getMessage()));
		}
	}

	private void post(Runnable r) {
		if (!cancelled) main.post(() -> { if (!cancelled) r.run(); });
	}
}
