/*
 * Null-or-empty test for strings; text made only of whitespace counts as not empty.
 */
package com.quarotra.chemist.util;

public class BaseString {

	// null或""为空
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
