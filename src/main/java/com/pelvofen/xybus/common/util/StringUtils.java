package com.pelvofen.xybus.common.util;

/**
 * isEmpty 来自 com.wy.utils.StringUtils
 */
public class StringUtils extends com.wy.utils.StringUtils {

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
