/*
 * Wraps one private SharedPreferences file for string settings. It also derives a salted PBKDF2
 * digest of a password so that only the digest needs storing. Every read and write opens the same
 * file by name.
 */
package com.taltetia.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
		// An unsaved key reads back as "" rather than null, so callers never get null here.
		return getShared(context).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		// commit() writes to disk synchronously before returning, so a value is on disk once
		// setString returns.
		getShared(context).edit().putString(key, value).commit();
	}

	public static void deleteString(Context context, String key) {
		getShared(context).edit().remove(key).commit();
	}

	/**
	 * 登录密码只保存加盐摘要(PBKDF2,盐为当前用户名),不保存明文
	 */
	public static String passwordHash(Context context, String password) {
		try {
			// The salt is a fixed prefix plus the stored user name, so the digest changes with the
			// user and needs user_name saved first. 10000 iterations with a 256-bit output give 32
			// bytes, which is 44 Base64 characters with NO_WRAP.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
					("qqzq:" + getString(context, "user_name")).getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Failures such as a missing algorithm are rethrown unchecked rather than returning a
			// value.
			throw new IllegalStateException(e);
		}
	}
}
