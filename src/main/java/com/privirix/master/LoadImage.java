package com.privirix.master;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking image download; the handler, when given, also gets the bitmap as message what. */
public class LoadImage {
	private Handler handler;
	private int what;

	public LoadImage(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	/** Downloads and decodes url; null on any failure. Call off the main thread. */
	public Bitmap load(String url) {
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (handler != null) {
			handler.obtainMessage(what, bmp).sendToTarget();
		}
		return bmp;
	}
}
