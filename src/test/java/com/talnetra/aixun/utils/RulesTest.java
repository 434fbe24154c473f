/*
 * Checks the app's pure rules: phone number checks, length limits that count a Chinese character
 * as two, emoji detection, friend-state checks, blank checks, MD5 signing, pinyin conversion and
 * sorting, chat time labels, and face-token spans. Each test calls the static or singleton
 * utilities directly with tables of good and bad input. The Robolectric runner is needed only
 * because getExpressionString builds Android spans from resources.
 */
package com.talnetra.aixun.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.talnetra.aixun.models.UserFriendModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** The validation and conversion rules the app rests on (Robolectric only for the face spans). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static String rep(String s, int n) {
		// n NUL characters are each replaced by s, giving s repeated n times; n = 0 gives "".
		return new String(new char[n]).replace("\0", s);
	}

	@Test
	public void isMobileAcceptsOnlyElevenDigitMobileNumbers() {
		assertTrue(AiXunUtil.isMobile("13800138000"));
		assertTrue(AiXunUtil.isMobile("19912345678"));
		// Rejected: null, empty, 10 or 12 digits, a +86 prefix, spaces, a letter, and eleven
		// digits that begin with 12 or 2.
		for (String bad : new String[] { null, "", "12800138000", "1380013800", "138001380001", "+8613800138000",
				"138 0013 8000", "1380013800a", "23800138000" }) {
			assertFalse(bad, AiXunUtil.isMobile(bad));
		}
	}

	@Test
	public void characterCountAndLengthLimits() {
		assertEquals(0, StringUtil.getCharacterNum(null));
		assertEquals(0, StringUtil.getCharacterNum(""));
		// An ASCII letter counts 1 and a Chinese character counts 2, so "a张" is 3.
		assertEquals(3, StringUtil.getCharacterNum("a张"));
		// limit in count units: a Chinese character counts 2; deleting from the end makes the text pass again
		Object[][] limits = { { "name", 20, (Predicate<String>) AiXunUtil::checkName },
				{ "region", 30, (Predicate<String>) AiXunUtil::checkRegion }, { "mood", 60, (Predicate<String>) AiXunUtil::checkMood },
				{ "tishi", 140, (Predicate<String>) AiXunUtil::checkTishi }, { "feedback", 400, (Predicate<String>) AiXunUtil::checkFeedBack } };
		for (Object[] l : limits) {
			int max = (Integer) l[1];
			@SuppressWarnings("unchecked")
			Predicate<String> check = (Predicate<String>) l[2];
			for (String unit : new String[] { "a", "张" }) {
				// Limits are in count units, so "a" may repeat max times and "张" max / 2 times;
				// for name (20) that is 20 letters or 10 characters pass, and 21 or 11 fail.
				int n = unit.equals("a") ? max : max / 2;
				assertTrue(l[0] + " " + unit + n, check.test(rep(unit, n)));
				assertFalse(l[0] + " " + unit + (n + 1), check.test(rep(unit, n + 1)));
			}
			assertTrue(l[0] + " empty", check.test(""));
			assertFalse(l[0] + " emoji", check.test("hi\uD83D\uDE00"));
			// A lone high surrogate is rejected just like a full emoji pair.
			assertFalse(l[0] + " lone half", check.test("hi\uD83D"));
		}
	}

	@Test
	public void checkEmojiIsTrueWhenTextHoldsEmoji() {
		// Either half of a surrogate pair on its own counts as emoji, and so do several BMP
		// symbols.
		for (String s : new String[] { "\uD83D\uDE00", "a\uD83D", "\uDE00b", "\u2600", "\u27BF", "\u2B50", "1\u20E3", "\u3297" }) {
			assertTrue(s, AiXunUtil.checkEmoji(s));
		}
		// Code points just next to the accepted symbols, and CJK punctuation, do not count.
		for (String s : new String[] { "", "张三 abc,.!?'", "\u25FF", "\u27C0", "\u3001" }) {
			assertFalse(s, AiXunUtil.checkEmoji(s));
		}
	}

	@Test
	public void checkMeToFriendStateIsTrueUntilPaired() {
		// Only null, 0, 1, -0 and -1 count as not yet paired; 2 to 5 and the negative -2 and -4 do
		// not.
		for (String s : new String[] { null, "0", "1", "-0", "-1" }) {
			assertTrue(s, AiXunUtil.checkMeToFriendState(s));
		}
		for (String s : new String[] { "2", "3", "4", "5", "-2", "-4" }) {
			assertFalse(s, AiXunUtil.checkMeToFriendState(s));
		}
	}

	@Test
	public void isStrEmptyCountsBlankAsEmpty() {
		assertTrue(StringUtil.isStrEmpty(null));
		assertTrue(StringUtil.isStrEmpty(""));
		assertTrue(StringUtil.isStrEmpty(" \t\n"));
		// Input is trimmed before the test, but the text "null" and a padded "0" are not empty.
		assertFalse(StringUtil.isStrEmpty("null"));
		assertFalse(StringUtil.isStrEmpty(" 0 "));
	}

	@Test
	public void encryptAndMakeSignAgree() throws Exception {
		// encrypt returns a lowercase 32-digit hex MD5, and the instance MD5 method returns the
		// same value.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ApplicationUtil.encrypt("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", ApplicationUtil.encrypt(""));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", ApplicationUtil.encrypt("中文"));
		ApplicationUtil u = ApplicationUtil.getInstance();
		assertEquals(ApplicationUtil.encrypt("abc"), u.MD5("abc"));
		assertEquals("be347685c147dcdb1bd3fc7012b13599", u.makeSign("13800138000", "abc"));
		// makeSign joins its non-null arguments in order and hashes the result, so 张, 138, null,
		// 1, null hashes "张1381", and two nulls hash "".
		assertEquals(ApplicationUtil.encrypt("张1381"), u.makeSign("张", "138", null, "1", null));
		assertEquals(ApplicationUtil.encrypt(""), u.makeSign(null, null));
	}

	@Test
	public void toPinYinGivesToneLessLowercaseOrEmpty() {
		assertEquals("zhang", HanziToPinyin.toPinYin('张'));
		assertEquals("yi", HanziToPinyin.toPinYin('一'));
		assertEquals("lv", HanziToPinyin.toPinYin('绿'));
		assertEquals("nv", HanziToPinyin.toPinYin('女'));
		// For characters with more than one reading, only the form is checked: a single lowercase
		// run of letters.
		for (char c : "重长行单".toCharArray()) { // polyphones: one reading, letters only
			assertTrue(c + HanziToPinyin.toPinYin(c), HanziToPinyin.toPinYin(c).matches("[a-z]+"));
		}
		// toCharArray splits the emoji into two surrogate chars, and each of them also gives "".
		for (char c : "aZ1 #，【😀".toCharArray()) {
			assertEquals("[" + c + "]", "", HanziToPinyin.toPinYin(c));
		}
	}

	@Test
	public void pinyinComparatorSortsByInitialStably() {
		String[] pinyins = { "zhang", "Bob", "li", "123", "bai", " ", "#x", "Li" };
		List<UserFriendModel> list = new ArrayList<UserFriendModel>();
		for (String p : pinyins) {
			UserFriendModel m = new UserFriendModel();
			m.setPinyin(p);
			list.add(m);
		}
		Collections.sort(list, new PinyinComparator());
		String[] got = new String[list.size()];
		for (int i = 0; i < got.length; i++) {
			got[i] = list.get(i).getPinyin();
		}
		// Non-letters come first, in the order space, #, digit. Letters are grouped by initial
		// without regard to case, and Collections.sort is stable, so Bob stays before bai and li
		// before Li as they were given.
		assertArrayEquals(new String[] { " ", "#x", "123", "Bob", "bai", "li", "Li", "zhang" }, got);
	}

	@Test
	public void getDateShowsTodayYesterdayWeekdayOrFullDate() {
		TimeUtil t = new TimeUtil();
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		String hm = h + ":" + String.format("%02d", c.get(Calendar.MINUTE));
		// Before 5 it reads 凌晨, before 12 上午, otherwise 下午; the hour is not zero-padded and the
		// minutes are.
		String today = (h < 5 ? "凌晨 " : h < 12 ? "上午 " : "下午 ") + hm;
		assertEquals(today, t.getDate(Long.toString(c.getTimeInMillis())));
		assertEquals(today, t.getDate(""));
		// An empty or null time is treated as now.
		assertEquals(today, t.getDate(null));
		int year = c.get(Calendar.YEAR);
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday shows 昨天 unless it falls in the previous year; then the full date is shown.
		assertEquals(c.get(Calendar.YEAR) == year ? "昨天 " + hm : full(c), t.getDate(Long.toString(c.getTimeInMillis())));
		c.add(Calendar.DAY_OF_MONTH, -2);
		// Calendar.DAY_OF_WEEK is 1 for Sunday, so index 0 of the string gives 日.
		String week = "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1) + " " + hm;
		assertEquals(c.get(Calendar.YEAR) == year ? week : full(c), t.getDate(Long.toString(c.getTimeInMillis())));
		// Eight days back always shows the full date.
		c.add(Calendar.DAY_OF_MONTH, -5);
		assertEquals(full(c), t.getDate(Long.toString(c.getTimeInMillis())));
		// Calendar months start at 0, so month 1 is February, and the result is 2001年2月3日 4:05.
		c.set(2001, 1, 3, 4, 5);
		assertEquals("2001年2月3日 4:05", t.getDate(Long.toString(c.getTimeInMillis())));
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.DAY_OF_MONTH, 2); // a later day of the same year (or next year): full date
		assertEquals(full(c), t.getDate(Long.toString(c.getTimeInMillis())));
	}

	private static String full(Calendar c) {
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
	}

	@Test
	public void expressionStringSpansKnownTokensOnly() {
		Context ctx = RuntimeEnvironment.getApplication();
		String text = "hi[/13]x[/1][/48][/99]";
		// The face table is cleared first: pass 0 runs without it, and getFileText at the end of
		// the pass loads it for pass 1.
		FaceConversionUtil.reset();
		for (int pass = 0; pass < 2; pass++) { // without, then with the face table loaded
			SpannableString ss = FaceConversionUtil.getInstace().getExpressionString(ctx, text);
			assertEquals(text, ss.toString());
			ImageSpan[] spans = ss.getSpans(0, ss.length(), ImageSpan.class);
			assertEquals(2, spans.length);
			int[] at = { ss.getSpanStart(spans[0]), ss.getSpanEnd(spans[0]), ss.getSpanStart(spans[1]), ss.getSpanEnd(spans[1]) };
			java.util.Arrays.sort(at);
			// In "hi[/13]x[/1][/48][/99]", [/13] spans 2 to 7 and [/48] spans 12 to 17; [/1] at 8
			// to 12 and [/99] at 17 to 22 get no span.
			assertArrayEquals(new int[] { 2, 7, 12, 17 }, at); // [/13] and [/48]; [/1] and [/99] have no face
			FaceConversionUtil.getInstace().getFileText(ctx);
		}
		// Cleared again so later tests start without the table.
		FaceConversionUtil.reset();
	}
}
