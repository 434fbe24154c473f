package com.talnetra.aixun.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 输入校验等。The checkX methods return true when the text is acceptable; checkEmoji returns
 * true when the text contains emoji.
 */
public class AiXunUtil {

	public static boolean checkEmoji(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
					|| c == 0xFE0F || c == 0x20E3 || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299) {
				return true;
			}
		}
		return false;
	}

	private static boolean check(String s, int max) {
		return !checkEmoji(s) && StringUtil.getCharacterNum(s) <= max;
	}

	public static boolean checkName(String s) {
		return check(s, 20);
	}

	public static boolean checkRegion(String s) {
		return check(s, 30);
	}

	public static boolean checkMood(String s) {
		return check(s, 60);
	}

	public static boolean checkTishi(String s) {
		return check(s, 140);
	}

	/**
	 * 400 is the limit FeedBackAct counts down from.
	 */
	public static boolean checkFeedBack(String s) {
		return check(s, 400);
	}

	public static boolean isMobile(String s) {
		return s != null && s.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * True while not yet paired: no state, "0" (not requested) or "1" (waiting), also when the
	 * friend was deleted locally ("-" + state).
	 */
	public static boolean checkMeToFriendState(String state) {
		if (state == null) {
			return true;
		}
		String st = state.startsWith("-") ? state.substring(1) : state;
		return "0".equals(st) || "1".equals(st);
	}

	/**
	 * True when this process is not in the foreground; false for a null context.
	 */
	public static boolean isBackgroundRunning(Context ctx) {
		if (ctx == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo p : processes) {
				if (p.pid == Process.myPid()) {
					return p.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
