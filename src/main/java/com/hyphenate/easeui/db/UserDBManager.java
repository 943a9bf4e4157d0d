/*
 * Reads and writes cached user rows in the userInfo table through one writable database opened in
 * the constructor. Callers build it with a ready Context, call add, update, query or dropTable as
 * needed, and call close when done to close the helper and the database it opened. The list and id
 * queries map columns by name into ChatUserInfo objects and close their cursors; queryTheCursor
 * instead hands its open cursor to the caller.
 */
package com.hyphenate.easeui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserDBManager {
	private DBUserInfoHelper helper;

	private SQLiteDatabase db;
	public UserDBManager(Context context) {
		helper = new DBUserInfoHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		helper.close();
	}

	/**
	 * add user info
	 */
	public void add(String id,String username,String usernickname,String userLogo,String phone,int type) {
		// A duplicate _id raises SQLiteConstraintException, which is caught and printed;
		// setTransactionSuccessful is then skipped, so endTransaction rolls back and nothing is
		// stored.
		db.beginTransaction(); // 开始事务
		try {
			// Values are positional, so their order must match the table's columns: _id, username,
			// usernickname, userLogo, phone, chattype.
			db.execSQL( "INSERT INTO userInfo VALUES(?, ?, ?, ?,?,?)",
				new Object[] { id, username,usernickname,userLogo,phone,type});
		

			db.setTransactionSuccessful(); // 设置事务成功完成
		}catch (SQLiteConstraintException e){
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * set the _id of the rows matching the given user info
	 */
	public void update(String id,String username,String usernickname,String userLogo,String phone) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		// A row matches only when all four of username, usernickname, userLogo and phone equal the
		// given values.
		db.update("userInfo", cv, "username = ? and usernickname = ? and userLogo = ? and phone = ?", new String[] {username,usernickname,userLogo,phone });
	}


	/**
	 * query all usersInfo, return list
	 * 
	 * @return List<ChatUserInfo>
	 */
	public List<ChatUserInfo> query() {
		ArrayList<ChatUserInfo> userInfos = new ArrayList<ChatUserInfo>();
		Cursor c = db.rawQuery("SELECT * FROM userInfo", null);
		while (c.moveToNext()) {
			ChatUserInfo userInfo=new ChatUserInfo();
			userInfo.id=c.getString(c.getColumnIndex("_id"));
			userInfo.username=c.getString(c.getColumnIndex("username"));
			userInfo.usernickname=c.getString(c.getColumnIndex("usernickname"));
			userInfo.userLogo=c.getString(c.getColumnIndex("userLogo"));
			userInfo.phone=c.getString(c.getColumnIndex("phone"));
			userInfo.type=c.getInt(c.getColumnIndex("chattype"));
			userInfos.add(userInfo);
		}
		c.close();
		return userInfos;
	}
	/**
	 * query userInfos of the given chat type, return list
	 * @return	List<ChatUserInfo>
	 */
	public List<ChatUserInfo> query(int type) {
		ArrayList<ChatUserInfo> userInfos = new ArrayList<ChatUserInfo>();
		Cursor c = queryTheCursor(type);
		while (c.moveToNext()) {
			ChatUserInfo userInfo=new ChatUserInfo();
			userInfo.id=c.getString(c.getColumnIndex("_id"));
			userInfo.username=c.getString(c.getColumnIndex("username"));
			userInfo.usernickname=c.getString(c.getColumnIndex("usernickname"));
			userInfo.userLogo=c.getString(c.getColumnIndex("userLogo"));
			userInfo.phone=c.getString(c.getColumnIndex("phone"));
			userInfo.type=c.getInt(c.getColumnIndex("chattype"));
			userInfos.add(userInfo);
		}
		c.close();
		return userInfos;
	}


	/**
	 * Returns an open cursor over the rows of one chat type, and the caller must close it; the int
	 * is passed as a string argument, e.g. 2 becomes "2".
	 */
	public Cursor queryTheCursor(int type) {
		return db.rawQuery("SELECT * FROM userInfo WHERE chattype = ?", new String[]{type+""});
	}
	/**
	 * Fills at most one row's values because _id is the primary key; with no match the result is
	 * still non-null, with null strings and type 0.
	 */
	public ChatUserInfo queryById(String id) {
		ChatUserInfo userInfo=new ChatUserInfo();
		Cursor c = db.rawQuery("select * from userInfo where _id = ?", new String[]{id});
		while (c.moveToNext()) {
			userInfo.id=c.getString(c.getColumnIndex("_id"));
			userInfo.username=c.getString(c.getColumnIndex("username"));
			userInfo.usernickname=c.getString(c.getColumnIndex("usernickname"));
			userInfo.userLogo=c.getString(c.getColumnIndex("userLogo"));
			userInfo.phone=c.getString(c.getColumnIndex("phone"));
			userInfo.type=c.getInt(c.getColumnIndex("chattype"));
		}
		c.close();
		return userInfo;
	}
	/**
	 * delete old usersInfos
	 */
	public void dropTable() {
		// Deletes all rows but keeps the table, so add works afterwards without recreating it.
		db.execSQL("DELETE FROM userInfo");
	}


	/**
	 * Holder for one row; as an inner non-static class it needs an enclosing UserDBManager
	 * instance to be created.
	 */
	public class ChatUserInfo{
		public String id ;
		public String username ;
		public String usernickname ;
		public String phone ;
		public String userLogo ;
		public int type;
	}

}
