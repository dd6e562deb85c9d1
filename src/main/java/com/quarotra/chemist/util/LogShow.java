/*
 * Wraps android.util.Log to write under one fixed tag, prefixing each message with the calling
 * class and method, and drops everything while the static DEBUG switch is off; reverse flips that
 * switch.
 */
package com.quarotra.chemist.util;

import android.util.Log;

public class LogShow {
	private static String Tag="lwt";
	private static boolean DEBUG = true;
	
	public static void reverse(){
		DEBUG =!DEBUG;
	}
	
	public static String build(String msg){
		StackTraceElement[] sts = new Throwable().fillInStackTrace().getStackTrace();
        // Index 2 skips build and the i/d/v/e/w wrapper, so it names the wrapper's caller; calling
        // build directly reports the caller's caller instead.
        StackTraceElement st = sts[2];
        StringBuilder sb = new StringBuilder();
        sb.append(st.getClassName()).append("---->");
        sb.append(st.getMethodName()).append("()---->");
        sb.append(msg);
        
        return sb.toString();
	}
	
	public static void i(String msg) {
		if (DEBUG){
			Log.i(Tag, build(msg));
		}
	}

	public static void d(String msg) {
		if (DEBUG){
			Log.d(Tag, build(msg));
		}
	}

	public static void v(String msg) {
		if (DEBUG){
			Log.v(Tag, build(msg));
		}
	}

	public static void e(String msg) {
		if (DEBUG){
			Log.e(Tag, build(msg));
		}
		
	}

	public static void w(String msg) {
		if (DEBUG){
			Log.w(Tag, build(msg));
		}
	}
	

}
