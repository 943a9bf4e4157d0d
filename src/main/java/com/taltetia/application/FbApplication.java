/*
 * Application entry point. It records the current version name in FbSharedP, then starts image
 * loading, push, SMS verification and sharing, and imports the city database. setUserInfo stores
 * the login token and drops any cached profile of a previous user.
 */
package com.taltetia.application;

import android.content.pm.PackageManager;

import com.hyphenate.easeui.EaseApplication;
import com.igexin.sdk.PushManager;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.citylist.SQLiteCity;
import com.taltetia.util.imageload.UniImageLoader;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

/**
 * 应用入口
 */
public class FbApplication extends EaseApplication {
	// 是否为测试环境(输出调试日志)
	public static boolean isTest = false;

	// 短信验证SDK的应用标识
	private static final String SMS_APP_KEY = "qqzq_sms_key";
	private static final String SMS_APP_SECRET = "qqzq_sms_secret";

	private static FbApplication instance;

	public static FbApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance() returns null until onCreate runs.
		instance = this;
		try {
			// The version name is read from this app's own package info and saved under
			// "versionName". A lookup failure is only logged.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			FbSharedP.setString(this, "versionName", versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Image loading and the SDKs are initialised here, once per process, before any screen
		// uses them.
		new UniImageLoader().initImageLoader(this);
		PushManager.getInstance().initialize(getApplicationContext());
		SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
		ShareSDK.initSDK(this);
		// 导入城市数据
		SQLiteCity.sqliteCreate(this);
	}

	/**
	 * 登录成功后保存用户的登录凭证
	 */
	public void setUserInfo(ResponseDao data) {
		// The token comes from the login response's moreInfo field.
		FbSharedP.setString(this, "x_token", data.moreInfo);
		// The DataManage fields may still describe the previous user, so they are cleared to force
		// a fresh getPersonInfo.
		DataManage.clear();
	}
}
