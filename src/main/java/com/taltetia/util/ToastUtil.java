/*
 * Short toast helpers, including one variant that shows only while FbApplication.isTest is set.
 */
package com.taltetia.util;

import android.content.Context;
import android.widget.Toast;

import com.taltetia.application.FbApplication;

/**
 * 提示信息
 */
public class ToastUtil {

	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 仅在测试环境下提示
	 */
	public static void testToast(Context context, String text) {
		if (FbApplication.isTest) {
			makeToast(context, text);
		}
	}
}
