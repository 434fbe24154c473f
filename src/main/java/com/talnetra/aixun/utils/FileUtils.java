/*
 * Reads the bundled asset named "face" as UTF-8 text and returns its lines in file order, one list
 * entry per line.
 */
package com.talnetra.aixun.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 資源文件处理类
 * */
public class FileUtils {

	public static List<String> getEmojiFile( Context context ){
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("face");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = null;
            
            // Each line becomes one entry as read, so an empty file gives an empty list.
            while((str = br.readLine()) != null){
            list.add(str);
            }
            br.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
