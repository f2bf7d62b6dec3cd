package com.quavovik.car.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP helpers; call them off the main thread.
 */
public class HttpClientUtil {
	/**
	 * Milliseconds: 10 s to connect and 20 s between reads. After that a call gives null.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * The shared instance returned by getInstanc; only uploadFile needs an instance, the other
	 * helpers are static.
	 */
	private static HttpClientUtil instance;

	public static synchronized HttpClientUtil getInstanc() {
		if (instance == null) {
			instance = new HttpClientUtil();
		}
		return instance;
	}

	/**
	 * POSTs the map as a form (null map and null values allowed) plus token when it is not empty.
	 * Returns the body text, or null on any failure or a non-200 status.
	 */
	public static String postData(String url, Map<String, Object> paramMap, String token) {
		StringBuilder body = new StringBuilder();
		try {
			if (paramMap != null) {
				for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
					// A null value is left out entirely rather than sent as an empty field.
					if (entry.getValue() == null) {
						continue;
					}
					appendParam(body, entry.getKey(), entry.getValue().toString());
				}
			}
			// The token goes last, after all map entries.
			if (token != null && !token.equals("")) {
				appendParam(body, "token", token);
			}
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Same as the 3-argument form; the context is not needed. */
	public static String postData(String url, Map<String, Object> paramMap, String token, Context context) {
		return postData(url, paramMap, token);
	}

	/** Downloads and decodes an image; null on failure. */
	public static Bitmap getBitmap(String url) {
		byte[] bytes = getBytes(url);
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** GETs the url and returns the body bytes, or null on failure or a non-200 status. */
	static byte[] getBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Any status other than 200, including 201 and 204, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads the bitmap as PNG (multipart part "file", with the token as part "token") and
	 * returns the stored name from data.name, or null on failure.
	 */
	public String uploadFile(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The boundary carries the current time. It must not occur inside the PNG bytes or the
		// token.
		String boundary = "----CarBoundary" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String token = SettingUtil.getToken();
			if (token != null && !token.equals("")) {
				// The token part goes first, then the file part. Each part ends with CRLF before
				// the next boundary.
				body.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"token\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ token + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"avatar.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			body.write(png.toByteArray());
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			String result = post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
			if (result == null) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("code", -1) != 0 || json.optJSONObject("data") == null) {
				return null;
			}
			String name = json.optJSONObject("data").optString("name", null);
			// A missing or empty name counts as failure, the same as a bad code.
			return name == null || name.equals("") ? null : name;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POSTs the bytes as the given content type; the body text, or null on a non-200 status. */
	private static String post(String url, String contentType, byte[] bytes) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed length sends Content-Length and streams the body without buffering it again.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static void appendParam(StringBuilder body, String key, String value) throws IOException {
		// A separator only between pairs: entries a=1, b=2 with token t give a=1&b=2&token=t.
		if (body.length() > 0) {
			body.append('&');
		}
		// Only the value is encoded, so a space becomes + and 中 becomes %E4%B8%AD; keys go in as
		// given.
		body.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// Checks the status first, because getInputStream throws for an error status.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
