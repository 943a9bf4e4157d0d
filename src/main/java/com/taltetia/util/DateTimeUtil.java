/*
 * Date helpers using Chinese locale formatting and Chinese weekday names.
 */
package com.taltetia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式
 */
public class DateTimeUtil {
	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	public DateTimeUtil() {
	}

	/**
	 * 日期为null时返回""
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// calls or threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 星期几,如"周一"
	 */
	public static String getDayOfWeek(Calendar calendar) {
		// Calendar numbers Sunday as 1, so Sunday maps to index 0 and Saturday, 7, maps to index
		// 6.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
