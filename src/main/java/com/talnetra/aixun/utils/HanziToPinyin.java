/*
 * Converts one character to pinyin through pinyin4j using a fixed shared format.
 */
package com.talnetra.aixun.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class HanziToPinyin {

	/**
	 * Lowercase, no tone marks, and ü written as v.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Lowercase pinyin without tone of a Chinese character (first reading); "" for anything else.
	 */
	public static String toPinYin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// pinyin4j gives null for a non-Chinese character; when there are several readings
			// only the first is used.
			return py == null || py.length == 0 ? "" : py[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return "";
		}
	}
}
