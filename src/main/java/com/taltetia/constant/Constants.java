/*
 * Holds app-wide constants: cache directory paths built from the app's data path, plus nested
 * groups of payment-type codes and account-type names.
 */
package com.taltetia.constant;

import com.taltetia.application.FbApplication;
import com.taltetia.util.MemoryTools;

/**
 * 全局常量和枚举
 * 
 */
public class Constants {
	/**
	 * Each static field here is computed once, when Constants is first initialized, so it reflects
	 * the application instance and data path at that moment.
	 */
	public static final String PACKAGE_NAME = FbApplication.getInstance().getPackageName();
	/**
	 * 程序缓存根目录
	 */
	public static final String CACHE_ROOT = MemoryTools.getDataPath();
	/**
	 * 缓存图片目录
	 */
	public static final String CACHE_IMG = CACHE_ROOT + "images/";
	/**
	 * 缓存聊天目录
	 */
	public static final String CACHE_CHAT = CACHE_ROOT + "chat/";

	public class PayType {
		public static final int ONLINE_AVERAGE_PAY_TYPE = 1;
		public static final int ONLINE_FIX_PRICE_PAY_TYPE = 2;
		public static final int TEAM_FEE_AVERAGE_PAY_TYPE = 3;
		public static final int TEAM_COMMON_FEE_PAY_TYPE = 4;
	}

	public class AccountType {
		public static final String alipay = "alipay";
		public static final String wx = "wx";
		public static final String unionpay = "unionpay";
	}
}
