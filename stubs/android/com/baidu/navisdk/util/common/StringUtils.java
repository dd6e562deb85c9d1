// Stand-in for the Baidu navigation SDK's string helper (com.baidu.navisdk.util.common).
package com.baidu.navisdk.util.common;

public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
