package com.taltetia.citylist;

import android.content.Context;

public class SQLiteCity {
	/**
	 * Does nothing with the context; calling it has no effect.
	 */
	public static void sqliteCreate(Context context) {
	}
}
