/*
 * Runs blocking HTTP GETs for callers that want a callback: get starts a new thread that calls
 * fetch, which opens the connection, checks for status 200 and hands the body stream to readAll.
 * The handler's methods run on that new thread, so a caller that touches the UI must switch
 * threads itself.
 */
package com.android.ads.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on a worker thread; the body goes to the handler's onSuccess, and any failure (no
 * answer, an HTTP error, or onSuccess throwing) to its onError.
 */
public class NetUtil {

	public interface ResponseHandler {
		void onError(String err);
		void onSuccess(byte[] body) throws Exception;
	}

	/**
	 * Each call makes its own thread with no pool, so many calls at once mean as many threads.
	 */
	public static void get(final String url, final ResponseHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				byte[] body;
				try {
					body= fetch(url);
				} catch (Exception e) {
					handler.onError(e.toString());
					return;
				}
				// Kept apart from the fetch try, so onSuccess only runs after a fetch that worked.
				try {
					handler.onSuccess(body);
				} catch (Exception e) {
					handler.onError(e.toString());
				}
			}
		}, "NetUtil").start();
	}

	static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn= (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any status but 200 fails the request, including other 2xx codes such as 204.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the stream to its end, and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out= new ByteArrayOutputStream();
			byte[] buf= new byte[8192];
			// Appends each chunk of up to 8 KB until read reports the end of the stream.
			for (int n; (n= in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
