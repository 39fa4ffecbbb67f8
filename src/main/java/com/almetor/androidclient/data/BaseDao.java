package com.almetor.androidclient.data;

import android.content.Context;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.json.JSON_Parse;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One HTTP request, run by executeOnExecutor(executor, url, "get"|"post", "true"|"false").
 * "true" posts the JSONObject as the body; otherwise the name/value pairs go in the query (get)
 * or as a form (post). The listener hears onBegin, then onNetworkNotConnection or onComplete
 * with the parsed reply (null on any failure), all on the main thread; nothing after cancel.
 */
public class BaseDao extends MyAsyncTask<String, Void, BaseEntity> {
	private RequestListener<BaseEntity> requestListener;
	private ArrayList<BasicNameValuePair> nameValuePairs;
	private Context context;
	private JSONObject json;
	private boolean notConnected;

	public BaseDao(RequestListener<BaseEntity> requestListener,
			ArrayList<BasicNameValuePair> nameValuePairs, Context context,
			JSONObject json) {
		this.requestListener = requestListener;
		this.nameValuePairs = nameValuePairs;
		this.context = context;
		this.json = json;
	}

	@Override
	protected BaseEntity doInBackground(String... args) {
		publishProgress();
		if (!NetUtil.isConnect(context)) {
			notConnected = true;
			return null;
		}
		HttpURLConnection conn = null;
		try {
			String url = args[0];
			boolean post = "post".equalsIgnoreCase(args[1]);
			boolean isJson = "true".equals(args[2]);
			StringBuilder form = new StringBuilder();
			if (nameValuePairs != null) {
				for (BasicNameValuePair p : nameValuePairs) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			if (!post && form.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.CONNECTTIMEOUT);
			conn.setReadTimeout(Constant.CONNECTTIMEOUT);
			if (post) {
				byte[] body = (isJson ? json.toString() : form.toString()).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", isJson ? "application/json;charset=UTF-8"
						: "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return JSON_Parse.parse(bytes.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		requestListener.onBegin();
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		if (notConnected) {
			requestListener.onNetworkNotConnection();
		} else {
			requestListener.onComplete(result);
		}
	}
}
