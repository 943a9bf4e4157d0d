/*
 * Opens the app's SQLite database file at version 1 and, when the file is first created, builds
 * the userSms table that DBSmsManaber reads and writes.
 */
package com.taltetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSmsHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "qqzqsms.db";
	private static final int DATABASE_VERSION = 1;
	
	public DBSmsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserSmsDb(db);
	}
	
	/**
	 * 新建存贮QQ信息的userSms
	 */
	private void createUserSmsDb(SQLiteDatabase db){
		// IF NOT EXISTS makes this a no-op when the table already exists. _id is the
		// auto-increment key used for newest-first ordering, and qqid tags each row with its
		// account.
		db.execSQL("CREATE TABLE IF NOT EXISTS userSms"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "status VARCHAR,"
				+ "eventType INTEGER,"
				+ "eventDate VARCHAR,"
				+ "inviterId INTEGER,"
				+ "inviterNickName VARCHAR,"
				+ "teamId INTEGER,"
				+ "teamLogo VARCHAR,"
				+ "teamName VARCHAR,"
				+ "applyerId INTEGER,"
				+ "applyerLogo VARCHAR,"
				+ "applyerNickName VARCHAR,"
				+ "quiterId INTEGER,"
				+ "quiterNickName VARCHAR,"
				+ "qqid VARCHAR"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE city ADD COLUMN other STRING");  
	}

}
