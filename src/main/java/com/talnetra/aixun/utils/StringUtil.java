/*
 * Null-tolerant string helpers: null is empty for isStrEmpty and counts 0 in getCharacterNum;
 * example: "你好a" counts 5.
 */
package com.talnetra.aixun.utils;

public class StringUtil {

	/**
	 * null or blank
	 */
	public static boolean isStrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 字数：非ASCII字符（如汉字）算2个，其余算1个
	 */
	public static int getCharacterNum(String s) {
		if (s == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < s.length(); i++) {
			num += s.charAt(i) > 0x7F ? 2 : 1;
		}
		return num;
	}
}
