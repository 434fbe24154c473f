/*
 * getFileText loads the face table into faceMap, and getExpressionString then scans text for [/N]
 * tokens and puts a scaled ImageSpan over each one it resolves. Before a table is loaded it looks
 * up drawable face_N by name; reset drops the singleton.
 */
package com.talnetra.aixun.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.talnetra.aixun.common.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：文字中的 [/N] 显示为表情图 face_N。
 * 表情表来自 assets/face，每行一个表情："face_N,[/N]"（图片名,文字）。
 * */
public class FaceConversionUtil {

	private static final Pattern TOKEN = Pattern.compile("\\[/(\\d+)\\]");

	private static FaceConversionUtil instance;

	// 文字 -> 图片资源 id；null 表示表情表未加载
	private volatile Map<String, Integer> faceMap;

	public static synchronized FaceConversionUtil getInstace(){
		if( instance == null ){
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public static synchronized void reset(){
		instance = null;
	}

	/**
	 * 读取表情表
	 * */
	public void getFileText( Context context ){
		List<String> lines = FileUtils.getEmojiFile(context);
		if( lines == null ){
			return;
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		for( String line : lines ){
			// Example: face_5,[/5] maps [/5] to the id of face_5; text after a second comma is
			// ignored, and lines without a comma or with an unknown image are skipped.
			String[] parts = line.split(",");
			if( parts.length < 2 ){
				continue;
			}
			int resId = context.getResources().getIdentifier(parts[0].trim(), "drawable", context.getPackageName());
			if( resId != 0 ){
				map.put(parts[1].trim(), resId);
			}
		}
		// Assigned once the map is complete, so readers see either no table or a full one.
		faceMap = map;
	}

	/**
	 * 把文字中的表情标记换成图片
	 * */
	public SpannableString getExpressionString( Context context,String str ){
		SpannableString ss = new SpannableString(str == null ? "" : str);
		Map<String, Integer> map = faceMap;
		float density = context.getResources().getDisplayMetrics().density;
		// A positive configured size wins; otherwise 24 dp, e.g. 48 px at density 2.
		int w = Constants.chat_face_width > 0 ? Constants.chat_face_width : (int) (24 * density);
		int h = Constants.chat_face_height > 0 ? Constants.chat_face_height : (int) (24 * density);
		Matcher m = TOKEN.matcher(ss);
		while( m.find() ){
			Integer resId;
			if( map != null ){
				// With a table loaded, tokens missing from it stay as text; there is no name
				// fallback.
				resId = map.get(m.group());
			}else{
				resId = context.getResources().getIdentifier("face_" + m.group(1), "drawable", context.getPackageName());
			}
			if( resId == null || resId == 0 ){
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, w, h);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
