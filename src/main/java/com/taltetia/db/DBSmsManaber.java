/*
 * Stores TouChuanDao events in the userSms table and reads them back for one qqid. The constructor
 * opens a writable database once and every method uses that handle; no method closes it. Inserts
 * run inside a transaction, updates mark matching rows with status "b", and queries map each row
 * into a new TouChuanDao.
 */
package com.taltetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.taltetia.me.dao.TouChuanDao;

import java.util.ArrayList;
import java.util.List;

public class DBSmsManaber {
	private SQLiteDatabase dbSms;
	private DBSmsHelper smshelper;
	
	public DBSmsManaber(Context context){
		smshelper = new DBSmsHelper(context);
		dbSms = smshelper.getWritableDatabase();
	}
	
	/**
	 * 添加用户聊天信息
	 */
	public void addTouChuanInfo(TouChuanDao info){
		// If the insert throws SQLiteConstraintException, setTransactionSuccessful is skipped and
		// endTransaction rolls back. That exception is only printed; any other exception still
		// propagates after the rollback.
		dbSms.beginTransaction();
		try {
			// The fourteen values follow the column list in the same order, so moving a column in
			// one list but not the other stores values in the wrong columns.
			dbSms.execSQL("insert into userSms (status,eventType,eventDate,inviterId,inviterNickName,teamId,teamLogo,teamName,applyerId,applyerLogo,applyerNickName,quiterId,quiterNickName,qqid) values " +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{info.status, info.eventType, info.eventDate, info.inviterId, info.inviterNickName, info.teamId, info.teamLogo, info.teamName, info.applyerId, info.applyerLogo, info.applyerNickName, info.quiterId, info.quiterNickName, info.qqid});
			dbSms.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			dbSms.endTransaction();
		}
	}
	
	/**
	 * 批量添加用户聊天信息（目前只提交一个空事务）
	 */
	public void addTouChuanInfo(List<TouChuanDao> infos){
		dbSms.beginTransaction();
		try {
			dbSms.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			dbSms.endTransaction();
		}
	}
	
	/**
	 * 更新用户申请信息状态
	 */
	public void updateApplyInfo(TouChuanDao data){
		// Every row matching the event type, applicant and team gets status "b". The int keys
		// become strings through + "" because selection arguments are strings; teamId 7, for
		// example, becomes "7".
		ContentValues cv = new ContentValues();
		cv.put("status", "b");
		dbSms.update("userSms", cv, "eventType = ? and applyerId = ? and teamId = ?", new String[]{data.eventType + "", data.applyerId + "", data.teamId + ""});
	}
	
	/**
	 * 更新用户邀请信息状态
	 */
	public void updateInviteInfo(TouChuanDao data){
		ContentValues cv = new ContentValues();
		cv.put("status", "b");
		dbSms.update("userSms", cv, "eventType = ? and inviterId = ? and teamId = ?", new String[]{data.eventType + "", data.inviterId + "", data.teamId + ""});
	}
	
	/**
	 * 获取聊天信息
	 */
	public List<TouChuanDao> queryTouChuanInfo(String qqid){
		// The account's rows only, newest first, by descending _id.
		Cursor c = dbSms.rawQuery("SELECT * FROM userSms WHERE qqid = ? ORDER BY _id DESC", new String[]{qqid});
		return TouChuanInfoPackage(c);
	}
	
	private List<TouChuanDao> TouChuanInfoPackage(Cursor c){
		List<TouChuanDao> tcDao = new ArrayList<TouChuanDao>();
		// moveToNext starts before the first row, so a query with no rows returns an empty list;
		// _id is never read back into the objects.
		while(c.moveToNext()){
			TouChuanDao tc = new TouChuanDao();
			tc.eventType = c.getInt(c.getColumnIndex("eventType"));
			tc.inviterId = c.getInt(c.getColumnIndex("inviterId"));
			tc.teamId = c.getInt(c.getColumnIndex("teamId"));
			tc.applyerId = c.getInt(c.getColumnIndex("applyerId"));
			tc.quiterId = c.getInt(c.getColumnIndex("quiterId"));
			tc.eventDate = c.getString(c.getColumnIndex("eventDate"));
			tc.inviterNickName = c.getString(c.getColumnIndex("inviterNickName"));
			tc.teamLogo = c.getString(c.getColumnIndex("teamLogo"));
			tc.teamName = c.getString(c.getColumnIndex("teamName"));
			tc.applyerLogo = c.getString(c.getColumnIndex("applyerLogo"));
			tc.applyerNickName = c.getString(c.getColumnIndex("applyerNickName"));
			tc.quiterNickName = c.getString(c.getColumnIndex("quiterNickName"));
			tc.status = c.getString(c.getColumnIndex("status"));
			tc.qqid = c.getString(c.getColumnIndex("qqid"));
			tcDao.add(tc);
		}
		c.close();
		return tcDao;
	}

}
