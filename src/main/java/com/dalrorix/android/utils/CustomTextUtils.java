/*
 * Classifies a single char by its Unicode block, treating CJK ideographs and CJK, general and
 * fullwidth punctuation blocks as Chinese.
 */
package com.dalrorix.android.utils;

/**
 * 文本工具
 */
public class CustomTextUtils {

	/**
	 * 是否为中文字符（汉字及中文标点）
	 * @param c 字符
	 * @return boolean
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Whole blocks count, so fullwidth Latin letters, halfwidth forms and general punctuation
		// such as dashes also return true.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}
}
