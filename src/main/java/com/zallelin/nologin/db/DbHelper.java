/*
 * Opens the youhong_db database at version 10. On first creation it builds the tables from SQL
 * strings supplied by SqlUtils, and when an older version is opened it applies changes step by
 * step.
 */
package com.zallelin.nologin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.utils.SqlUtils;

public class DbHelper extends SQLiteOpenHelper {
    private static String dbName = "youhong_db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open.
     */
    private static int dbVersion = 10;

    public DbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqlUtils.createTableSql());

        db.execSQL(SqlUtils.getCreatClockTable());
        db.execSQL(SqlUtils.getHeartTableSql());
        db.execSQL(SqlUtils.createDetailTable());
        
        // Five seed statements, one per time string, each given the same day list.
        db.execSQL(SqlUtils.getInitString("08:30", "0 1 2 3 4 5 6"));
        db.execSQL(SqlUtils.getInitString("13:00", "0 1 2 3 4 5 6"));
        db.execSQL(SqlUtils.getInitString("15:30", "0 1 2 3 4 5 6"));
        db.execSQL(SqlUtils.getInitString("21:00", "0 1 2 3 4 5 6"));
        db.execSQL(SqlUtils.getInitString("23:00", "0 1 2 3 4 5 6"));

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade, whatever oldVersion is. After it, an upgrade from 8 runs both
        // blocks below, and one from 9 runs only upgradeSleep. The seed day list used here differs
        // from the one in onCreate.
        db.execSQL(SqlUtils.getHeartTableSql());
        if (oldVersion < 9) {
        	db.execSQL(SqlUtils.getInitString("08:30", "1 2 3 4 5 6 7"));
        	db.execSQL(SqlUtils.getInitString("13:00", "1 2 3 4 5 6 7"));
        	db.execSQL(SqlUtils.getInitString("15:30", "1 2 3 4 5 6 7"));
        	db.execSQL(SqlUtils.getInitString("21:00", "1 2 3 4 5 6 7"));
        	db.execSQL(SqlUtils.getInitString("23:00", "1 2 3 4 5 6 7"));
        }
        if (oldVersion < 10) {
            db.execSQL(SqlUtils.upgradeSleep());
        }
    }
}
