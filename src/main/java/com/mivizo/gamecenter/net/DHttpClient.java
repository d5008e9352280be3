/*
 * Blocking HTTP helpers built on HttpURLConnection with 15-second connect and read timeouts. post
 * sends a UTF-8 form and returns the body as text; downloadImage returns the raw bytes. Both go
 * through open and read, and any exception is logged and turned into null, as is any status other
 * than 200, so callers check for null instead of catching.
 */
package com.mivizo.gamecenter.net;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP calls; every failure gives null.
 */
public class DHttpClient {

	private static final int TIMEOUT = 15000;

	public static String post(String url, NameValuePair... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : params) {
				// Names and values are form-encoded in UTF-8 and joined with '&'; a null value is
				// sent empty, so the pair (a, null) becomes "a=".
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8"))
						.append('=').append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			byte[] body = read(conn);
			return body == null ? null : new String(body, "UTF-8");
		} catch (Exception e) {
			Log.e("DHttpClient", "post " + url + " failed: " + e);
			return null;
		}
	}

	public static byte[] downloadImage(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			Log.e("DHttpClient", "download " + url + " failed: " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		try {
			// Any other status, including a redirect or 204, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
