/*
 * Stores and reads saved addresses in the local SQLite table, scoping every insert, query and
 * delete to the user id read from DataManage when the manager is built. Query rows are mapped back
 * into SetAddressDao objects holding name, coordinates and city code.
 */
package com.taltetia.myteam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.taltetia.application.DataManage;

import java.util.ArrayList;
import java.util.List;

public class DBAddressManaber {

	private DBAddressHelper addressHelper;
	private SQLiteDatabase dbAddress;
	private String qqid;

	public DBAddressManaber(Context context) {
		addressHelper = new DBAddressHelper(context);
		// Opens or creates the database here, running the helper's onCreate on first use.
		dbAddress = addressHelper.getWritableDatabase();
		// Read once; a manager built before the user id is set keeps the old value.
		qqid=DataManage.qqId;
	}

	public void addAddressInfo(SetAddressDao info) {
		// A constraint violation is printed and swallowed; setTransactionSuccessful is then
		// skipped, so endTransaction rolls the insert back.
		dbAddress.beginTransaction();
		try {
			String sql = "INSERT INTO address (name,lat,lon,citycode,qqid) VALUES (?,?,?,?,?)";
			dbAddress.execSQL(sql, new Object[]{info.name, info.lat, info.lon, info.cityCode, qqid});
			dbAddress.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			dbAddress.endTransaction();
		}
	}

	// 查询当前用户的全部地址
	public List<SetAddressDao> queryInfos() {
		// Newest addresses come first because the autoincrement id grows with each insert.
		Cursor c = dbAddress.rawQuery("SELECT * FROM address WHERE qqid = ? ORDER BY id DESC", new String[]{qqid});
		return addressInfoPackage(c);
	}

	// 按名称查询当前用户的地址
	public SetAddressDao queryInfo(String name) {
		// With no match an empty object with null fields is returned; with several matches the
		// last row read wins.
		SetAddressDao info = new SetAddressDao();
		Cursor c = dbAddress.rawQuery("SELECT * FROM address WHERE name = ? AND qqid = ?",new String[]{name, qqid});
		while (c.moveToNext()) {
			info.name = c.getString(c.getColumnIndex("name"));
			info.lat = c.getString(c.getColumnIndex("lat"));
			info.lon = c.getString(c.getColumnIndex("lon"));
			info.cityCode = c.getString(c.getColumnIndex("citycode"));
		}
		c.close();
		return info;
	}

	// 删除一个数据
	public int delete(String name) {
		// Returns the number of rows removed, 0 when this user has no address with that name.
		int c = dbAddress.delete("address", "name = ? and qqid = ?", new String[]{name,qqid});
		return c;
	}
	

	//把地址信息包装起来
    private List<SetAddressDao> addressInfoPackage(Cursor c) {
        // Closes the cursor it is given, so callers must not use it afterwards.
        List<SetAddressDao> infos = new ArrayList<SetAddressDao>();
        while (c.moveToNext()) {
            SetAddressDao info = new SetAddressDao();
            info.name = c.getString(c.getColumnIndex("name"));
            info.lat = c.getString(c.getColumnIndex("lat"));
            info.lon = c.getString(c.getColumnIndex("lon"));
            info.cityCode = c.getString(c.getColumnIndex("citycode"));
            infos.add(info);
        }
        c.close();
        return infos;
    }
}
