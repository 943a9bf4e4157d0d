package com.taltetia.citylist;

import android.content.Context;
import android.database.Cursor;

public class SQLiteCity {
	/**
	 * Imports assets/nations.plist into the city table once, while the table is still empty.
	 */
	public static void sqliteCreate(Context context) {
		DBManager dbManager = new DBManager(context);
		Cursor c = dbManager.queryTheCursor();
		int count = c.getCount();
		c.close();
		if (count == 0) {
			dbManager.add(new XMLParseCityList().parse(context));
		}
		dbManager.closeDB();
	}
}
