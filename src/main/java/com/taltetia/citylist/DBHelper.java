/*
 * Opens the app's SQLite database and creates the city table that holds each place's id, name,
 * code, district, parent id and province.
 */
package com.taltetia.citylist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	// 数据库版本号
	private static final int DATABASE_VERSION = 1;
	// 数据库名
	private static final String DATABASE_NAME = "qqzq.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS city(_id INTEGER PRIMARY KEY, city VARCHAR, code INTEGER, district VARCHAR,parent VARCHAR,province VARCHAR)");
	}

	/**
	 * 升级表：当创建对象的数据库版本号改变时，这个方法会被执行
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the version number rises and adds one column; existing rows are kept.
		db.execSQL("ALTER TABLE city ADD COLUMN other STRING");
	}

}
