/*
 * Builds a request signature by joining the map's values in ascending key order, hashing the bytes
 * with MD5, and writing the 16-byte digest as 32 lowercase hex characters. Only values are
 * included, not keys.
 */
package com.caltetix.marsbase.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignatureHandler {

	public static String makeSignature(Map<String, Object> parameters) {
		List<String> keys = new ArrayList<String>(parameters.keySet());
		// Sorting gives a fixed order, so the same map always yields the same signature. For
		// example, {b=2, a=1} is joined as "12".
		Collections.sort(keys);
		StringBuffer buf = new StringBuffer();
		for (String s : keys) {
			buf.append(parameters.get(s));
		}
		byte[] bytes = encryptMD5(buf.toString().getBytes(Charset.forName("utf-8")));
		if (bytes != null) {
			bytes = toHexValue(bytes);
		}
		// Returns null only when MD5 is unavailable and encryptMD5 returns null.
		return bytes == null ? null : new String(bytes, Charset.forName("utf-8"));
	}

	private static byte[] encryptMD5(byte[] data) {
		byte[] md5Bytes = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			md5Bytes = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Bytes;
	}

	private static byte[] toHexValue(byte[] messageDigest) {
		if (messageDigest != null) {
			StringBuilder hexValue = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				int val = aMessageDigest & 0xff;
				// Pads single-digit values so that each byte takes two characters. For example,
				// 0x0A becomes "0a" rather than "a".
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString().getBytes(Charset.forName("utf-8"));
		}
		return null;
	}
}
