// Stands in for afinal's HttpHandler: one download on a background thread, progress at most once a second.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final String url, target;
	private final AjaxCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;

	public HttpHandler(String url, String target, AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.callBack = callBack;
	}

	public void stop() {
		stopped = true;
	}

	private void post(Runnable r) {
		if (!stopped) main.post(() -> { if (!stopped) r.run(); });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(callBack::onStart);
		int code = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			code = c.getResponseCode();
			if (code >= 300) throw new java.io.IOException(c.getResponseMessage());
			final long count = c.getContentLengthLong();
			final File file = new File(target);
			long current = 0, last = 0;
			byte[] buf = new byte[8192];
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				for (int n; !stopped && (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					current += n;
					if (System.currentTimeMillis() - last >= 1000) {
						last = System.currentTimeMillis();
						final long now = current;
						post(() -> callBack.onLoading(count, now));
					}
				}
			}
			post(() -> callBack.onSuccess((T) file));
		} catch (final Exception e) {
			final int errorNo = code;
			post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
		}
	}
}
