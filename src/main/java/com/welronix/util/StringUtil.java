package com.welronix.util;

public class StringUtil
{
	/**
	 * source with every occurrence of pattern replaced by replacement.
	 */
	public static String replace(String source, String pattern, String replacement) {
		return source.replace(pattern, replacement);
	}
}
