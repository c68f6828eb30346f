/*
 * True only for null or zero length; " " counts as non-empty.
 */
package com.wy.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null或空串 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}
}
