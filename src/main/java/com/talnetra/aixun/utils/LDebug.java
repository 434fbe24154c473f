/*
 * Gates debug and error logging behind one static switch, prefixing each message with an arrow
 * marker.
 */
package com.talnetra.aixun.utils;

import android.util.Log;

/**
 * 调试工具站
 * 
 * */
public class LDebug {

	
	private static boolean flag = true;//true/false为正式版/调试版本
	
	public static void d( String label,String info ){
		// Logging happens only when flag is false; with flag set to true every call is silent.
		if( !flag ){
			Log.d(label, "----->"+info);
		}
	}
	
	public static void e( String label,String info ){
		if( !flag ){
			Log.e(label, "----->"+info);
		}
	}
	
}
