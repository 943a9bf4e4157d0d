/*
 * Opens the SQLite file that caches user info and creates its userInfo table on first use; with
 * version 1 and an empty onUpgrade, no migrations ever run.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户信息缓存
 * 
 *
 */
public class DBUserInfoHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME="qqzquserinfo.db";

	private static final int DATABASE_VERSION = 1;


	public DBUserInfoHelper(Context context) {

		super(context,DATABASE_NAME,null,DATABASE_VERSION);

	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a repeated call harmless; _id is the primary key, so each id can
		// appear in only one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS userInfo"
				+ "(_id VARCHAR PRIMARY KEY,username VARCHAR,usernickname VARCHAR,userLogo VARCHAR,phone VARCHAR,chattype INTEGER)");
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

	

}
