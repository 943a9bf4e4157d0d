package com.taltetia.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用的字符串配置
 */
public class FbSharedP {
	private static final String FILE_NAME = "fb_shared_p";

	private static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过的key返回""
	 */
	public static String getString(Context context, String key) {
		return getShared(context).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		getShared(context).edit().putString(key, value).commit();
	}

	public static void deleteString(Context context, String key) {
		getShared(context).edit().remove(key).commit();
	}
}
