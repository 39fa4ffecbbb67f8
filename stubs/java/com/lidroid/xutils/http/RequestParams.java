// Stands in for xUtils' RequestParams: body parameters, sent as a form, or as multipart when a file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<Object[]> body = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		body.add(new Object[] { name, file });
	}

	void writeTo(HttpURLConnection c) throws IOException {
		boolean multipart = false;
		for (Object[] p : body) multipart |= p[1] instanceof File;
		String boundary = "----xu" + System.nanoTime();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			StringBuilder form = new StringBuilder();
			for (Object[] p : body) {
				if (!multipart) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) p[0], "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
					continue;
				}
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					out.write((head + "; filename=\"" + ((File) p[1]).getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					Files.copy(((File) p[1]).toPath(), out);
				} else {
					out.write((head + "\r\n\r\n" + p[1]).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes("UTF-8"));
		}
	}
}
