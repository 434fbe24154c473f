package com.talnetra.aixun.utils;

public class Base64 {

	/**
	 * Standard alphabet, padded, no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
