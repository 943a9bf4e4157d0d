/*
 * Debug logging helpers that write verbose Android log entries tagged with the passed context's
 * class name; the int overloads look up a string resource and delegate to the String overloads.
 */
package com.taltetia.util;

import android.content.Context;
import android.util.Log;

import com.taltetia.application.FbApplication;

/**
 * 输出App的调试日志
 * 
 */
public class FbLog
{
	/**
	 * 仅在测试环境下输出日志
	 * 
	 * context：Android框架上下文环境
	 * content：日志内容或资源id
	 */
	public static void logTest(Context context, int content)
	{
		logTest(context, context.getResources().getString(content));
	}
	
	public static void logTest(Context context, String content)
	{
		// Logs only while the application-wide test flag is set.
		if (FbApplication.isTest)
		{
			Log.v(context.getClass().getName(), content);
		}
	}
	
	// 任何环境都输出日志
	public static void logRelease(Context context, int content)
	{
		logRelease(context, context.getResources().getString(content));
	}
	
	public static void logRelease(Context context, String content)
	{
		Log.v(context.getClass().getName(), content);
	}
}
