/*
 * Static formatting helpers that group phone numbers 3-4-rest, render integer strings with two
 * decimals, mask accounts to their last four characters, and turn a Chinese-format date string
 * into epoch milliseconds.
 */
package com.taltetia.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App自定义util类
 * 
 */

public class FbUtils
{
	/**
	 * 格式化手机号
	 * 
	 * @param phoneNumber
	 *            手机号
	 */
	public static String formatPhoneNumber(String phoneNumber)
	{
		if (phoneNumber != null && phoneNumber.length() >= 11)
		{
			// For example 13812345678 becomes 138 1234 5678, and longer input keeps every extra
			// digit in the last group.
			return new StringBuilder(phoneNumber.substring(0, 3)).append(" ")
					.append(phoneNumber.substring(3, 7)).append(" ")
					.append(phoneNumber.substring(7)).toString();
		}
		else
		{
			return phoneNumber;
		}
	}
	
	/**
	 * 将整数字符串格式化为保留两位小数的数据，解析失败时返回"0.00"
	 * 
	 * @param text
	 *            整数字符串
	 */
	public static String setTwoFloat(String text)
	{
		try
		{
			// Parses as an int without scaling, so "12" gives "12.00" while "1.5" falls to the
			// catch.
			return setTwoFloat(Integer.parseInt(text));
		}
		catch (NumberFormatException e)
		{
			return "0.00";
		}
	}

	/**
	 * 格式化double数据，保留两位小数
	 */
	public static String setTwoFloat(double value)
	{
		DecimalFormat df = new DecimalFormat("#0.00");

		return df.format(value);
	}

	/**
	 * 只显示账户后四位
	 * 
	 */
	public static String accountShow(String account)
	{
		String res = "";
		int accountLenth = account.length();

		// Adds one star per character before the last four; input shorter than four characters
		// makes substring throw.
		for (int i = 0; i < accountLenth - 4; i++)
		{
			res += "*";
		}
		res += account.substring(accountLenth - 4, accountLenth);

		return res;

	}

	/**
	 * 将给定时间转化为时间戳
	 * 
	 * @param time
	 *            格式为: 2014年12月10日17:58
	 */
	public static String stringToTimestamp(String time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm",
				Locale.CHINA);
		Date date = null;
		try
		{
			date = sdf.parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return "";
		}
				
		// Parsed in the device's default time zone.
		return date.getTime() + "";
	}
}
