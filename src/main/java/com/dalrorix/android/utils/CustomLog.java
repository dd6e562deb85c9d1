/*
 * Forwards each debug message unchanged to android.util.Log.d.
 */
package com.dalrorix.android.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class CustomLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
