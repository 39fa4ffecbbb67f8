package com.almetor.androidclient.util;

import com.almetor.androidclient.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFormUtil {

	/** multipart/form-data POST of the fields and files; returns the reply body. */
	public static String post(String url, Map<String, String> params, FormFile[] files) throws Exception {
		String boundary = "----form" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constant.CONNECTTIMEOUT);
		conn.setReadTimeout(Constant.CONNECTTIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (FormFile f : files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getFormName()
					+ "\"; filename=\"" + f.getFileName() + "\"\r\nContent-Type: " + f.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			out.write(f.getData());
			out.write("\r\n".getBytes());
		}
		out.write(("--" + boundary + "--\r\n").getBytes());
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
