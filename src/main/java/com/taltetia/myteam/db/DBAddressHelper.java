/*
 * Opens the local SQLite database that holds saved addresses and creates its single address table
 * on first use. Each row keeps a name, latitude, longitude, city code and the owning user's id.
 */
package com.taltetia.myteam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAddressHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "qqzqaddress.db";
    private static final int DATABASE_VERSION = 1;

    // 构造函数
    public DBAddressHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase) {
        this.createAddressTable(sqlitedatabase);
    }

    // 创建地址表
    private void createAddressTable(SQLiteDatabase sqlitedatabase) {
        // IF NOT EXISTS lets this run on a database that already holds the table without an error.
        String sql = "CREATE TABLE IF NOT EXISTS address(id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,lat VARCHAR,lon VARCHAR,citycode VARCHAR,qqid VARCHAR)";
        sqlitedatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
                          int newVersion) {
        // Runs only when the stored version is below DATABASE_VERSION and adds one extra column to
        // the existing table.
        String sql = "ALTER TABLE address ADD COLUMN other STRING";
        sqlitedatabase.execSQL(sql);
    }

}
