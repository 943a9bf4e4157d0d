/*
 * Returns an uppercase initial for a name. Latin letters are taken as they are, Chinese characters
 * by their GB2312 position code, and anything else gives #.
 */
package com.taltetia.util;

import java.io.UnsupportedEncodingException;

/**
 * 取名字的首字母(汉字为拼音首字母),取不到时为"#"
 */
public class FirstLetterUtil {
	// GB2312一级汉字按拼音排序,各首字母开始的区位码
	private static final int[] SEC_POS_VALUE = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String[] FIRST_LETTER = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

	public static String getFirstLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Each byte minus 160 gives a zone and a position; bytes 0xB0 and 0xA1 give 16 *
				// 100 + 1 = 1601.
				int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				// Letter i covers codes from SEC_POS_VALUE[i] up to the next entry, so the range
				// table has one more entry than the letter list. Codes outside all ranges, and
				// single-byte encodings, fall through to #.
				for (int i = 0; i < FIRST_LETTER.length; i++) {
					if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1]) {
						return FIRST_LETTER[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "#";
	}
}
