/*
 * Wraps one writable connection to the city table. The constructor opens the connection, and add
 * fills the table in one transaction. queryCity and queryProvince run SELECTs whose cursors
 * dataPackage turns into CityDao lists, closing each cursor afterwards. The code lookups return a
 * single string taken from the matching rows. Call closeDB when done, because the methods use db
 * without reopening it.
 */
package com.taltetia.citylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltetia.citylist.dao.CityDao;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add cities to DB
	 * 
	 * @param cities
	 */
	public void add(List<CityDao> cities) {
		// All rows go in as one transaction. If a SQLiteConstraintException such as a duplicate
		// _id is hit, setTransactionSuccessful is skipped and endTransaction rolls the whole batch
		// back.
		db.beginTransaction(); // 开始事务
		try {
			for (CityDao city : cities) {
				// Values are bound by position, so their order must match the column order in the
				// CREATE TABLE statement.
				db.execSQL("INSERT INTO city VALUES(?, ?, ?, ?, ?,?)", new Object[] { city._id,
						city.city, city.code, city.district,
						city.parent, city.province });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * update the age column of rows matching the city name
	 * 
	 * @param person
	 */
	public void updateAge(CityDao person) {
		ContentValues cv = new ContentValues();
		cv.put("age", person.city);
		db.update("city", cv, "city = ?", new String[] { person.city });
	}

	/**
	 * delete rows matching the city name from the person table
	 * 
	 * @param person
	 */
	public void deleteOldPerson(CityDao person) {
		db.delete("person", "city = ?",
				new String[] { String.valueOf(person.city) });
	}

	/**
	 * query all cities, return list
	 * 
	 * @return List<CityDao>
	 */
	public List<CityDao> query() {
		ArrayList<CityDao> cities = new ArrayList<CityDao>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			CityDao city = new CityDao();
			// Only the district column is copied; the other CityDao fields keep their defaults.
			city.district = c
					.getString(c.getColumnIndex("district"));
			cities.add(city);
		}
		c.close();
		return cities;
	}

	/**
	 * query all cities, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM city", null);
	}

	/**
	 * query city,return list
	 */
	public List<CityDao> queryCity(String parentId) {
		List<CityDao> citys = new ArrayList<CityDao>();
		// parent holds the _id of the containing row as text, so passing "5" returns the direct
		// children of row 5.
		Cursor c = db.rawQuery("SELECT * FROM city WHERE parent = ?",
				new String[] { parentId });
		return dataPackage(c, citys);
	}

	/**
	 * query province,return list
	 */
	public List<CityDao> queryProvince() {
		List<CityDao> citys = new ArrayList<CityDao>();
		// Rows whose province is NULL are left out as well, because NULL != '' is not true in SQL.
		Cursor c = db.rawQuery("SELECT * FROM city WHERE province!=''",
				null);
		return dataPackage(c, citys);
	}

	/**
	 * 根据code获取province String
	 */
	public String queryProvinceString(String code) {
		List<CityDao> citys = new ArrayList<CityDao>();
		Cursor c = db.rawQuery("SELECT * FROM city WHERE code = ?",
				new String[] { code });
		// Throws IndexOutOfBoundsException when no row has this code, whereas queryCityString
		// returns an empty string in that case.
		return dataPackage(c, citys).get(0).province;
	}

	/**
	 * 根据code获取city String
	 */
	public String queryCityString(String code) {
		List<CityDao> citys = new ArrayList<CityDao>();
		Cursor c = db.rawQuery("SELECT * FROM city WHERE code = ?",
				new String[] { code });
		String city;
		try {
			city = dataPackage(c, citys).get(0).city;
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			city = "";
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 根据adcode获取city code
	 */
	public String queryCityCode(String adCode) {
		System.out.println(adCode);
		// One specific code is replaced by another before the lookup.
		if (adCode.equals("510116")) {
			adCode = "510122";
		}
		String cityCode = "";
		String cityName = "";
		String parent = "";
		Cursor c = db.rawQuery("SELECT * FROM city WHERE code = ?",
				new String[] { adCode });
		while (c.moveToNext()) {
			cityName = c.getString(c.getColumnIndex("city"));
			cityCode = c.getString(c.getColumnIndex("code"));
			parent = c.getString(c.getColumnIndex("parent"));
		}
		c.close();
		// If the matched row has an empty city name, the result falls back to the code of the row
		// whose _id equals its parent. When no row matched at all, both queries find nothing and
		// an empty string is returned.
		if (TextUtils.isEmpty(cityName)) {
			c = db.rawQuery("SELECT * FROM city WHERE _id = ?",
					new String[] { parent });
			while (c.moveToNext()) {
				cityCode = c.getString(c.getColumnIndex("code"));
			}
			c.close();
			return cityCode;
		} else {
			return cityCode;
		}

	}

	/*
	 * 数据包装
	 */
	private List<CityDao> dataPackage(Cursor c, List<CityDao> citys) {
		// Reads every remaining row into a new CityDao appended to the given list, then closes the
		// cursor, so callers must not use it afterwards.
		while (c.moveToNext()) {
			CityDao city = new CityDao();
			city._id =c.getInt(c
					.getColumnIndex("_id"));
			city.code =c.getString(c
					.getColumnIndex("code"));
			city.city = c.getString(c.getColumnIndex("city"));
			city.district = c
					.getString(c.getColumnIndex("district"));
			city.parent = c
					.getString(c.getColumnIndex("parent"));
			city.province =c.getString(c
					.getColumnIndex("province"));
			
			citys.add(city);
		}
		c.close();
		return citys;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
