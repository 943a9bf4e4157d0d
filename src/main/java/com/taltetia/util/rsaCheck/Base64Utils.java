/*
 * Thin wrappers over android.util.Base64 for turning bytes into text and back.
 */
package com.taltetia.util.rsaCheck;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

	/**
	 * 标准Base64(不换行);null返回null
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// NO_WRAP keeps the output on a single line with no trailing newline.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
