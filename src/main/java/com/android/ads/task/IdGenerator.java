/*
 * Hashes the UTF-8 bytes of the url with MD5, which gives a stable 32-digit hex id.
 */
package com.android.ads.task;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Gives a task its store id: the MD5 of its url, so one url keeps one entry.
 */
public class IdGenerator {

	public String generateId(DownloadTask task) {
		try {
			byte[] md5= MessageDigest.getInstance("MD5").digest(task.getUrl().getBytes("UTF-8"));
			// The zero padding keeps leading zero bytes; for example, a digest that starts with
			// byte 0x0a still gives an id that starts with "0a" and has 32 digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
