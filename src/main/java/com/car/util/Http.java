/*
 * Sends one JSON POST through HttpURLConnection and reads the whole reply into a string, blocking
 * the calling thread until it is done.
 */
package com.car.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

	/**
	 * POSTs body (JSON text, UTF-8) to url and returns the reply text. Errors are thrown to the
	 * caller.
	 */
	public static String httpPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] data = body.getBytes("UTF-8");
			// Announces the exact byte length, so the body is sent with a Content-Length header
			// instead of chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Throws an IOException when the server answers with an error status, and that
			// exception reaches the caller.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server names.
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and on failure, releasing the connection.
			conn.disconnect();
		}
	}
}
