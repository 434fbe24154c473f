/*
 * MD5 helpers: encrypt digests through the shared instance, and makeSign concatenates its parts
 * before digesting.
 */
package com.talnetra.aixun.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具。encrypt must match what the server keeps as the account's pass.
 */
public class ApplicationUtil {

	private static final ApplicationUtil instance = new ApplicationUtil();

	public static ApplicationUtil getInstance() {
		return instance;
	}

	/**
	 * 密码密文：UTF-8字节的MD5，小写十六进制
	 */
	public static String encrypt(String plain) {
		try {
			return instance.MD5(plain);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this becomes an unchecked error instead of
			// a checked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 拼接字符串取得摘要（null算空串）
	 */
	public String makeSign(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			// Example: makeSign("a", null, "b") digests "ab".
			if (p != null) {
				sb.append(p);
			}
		}
		return encrypt(sb.toString());
	}

	public String MD5(String s) throws NoSuchAlgorithmException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Two lowercase hex digits per byte, high nibble first: byte 0xA3 gives a3, and
			// leading zeros are kept, so the result is always 32 characters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
