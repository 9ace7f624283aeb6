/*
 * Reads and updates alarm-clock rows in the clock table named by SqlUtils, and maps each row to a
 * Clock with its time, day, flag, type and _id. findAllClocks loads the whole table. updateClock
 * writes a Clock back by matching its id, so the Clock it receives needs the id of an existing
 * row, such as one loaded by findAllClocks.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.SqlUtils;

import java.util.ArrayList;

public class WeekDao {
    private DbHelper dbHelper;

    public WeekDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * No filter or ordering is applied, so every row becomes one Clock in storage order, and an
     * empty table yields an empty list.
     */
    public ArrayList<Clock> findAllClocks() {
        ArrayList<Clock> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cs = db.query(SqlUtils.tableClock, null, null, null, null, null, null);
        while (cs.moveToNext()) {
            Clock c = new Clock();
            String time = cs.getString(cs.getColumnIndex(SqlUtils.Time));
            String day = cs.getString(cs.getColumnIndex(SqlUtils.Day));
            int flag = cs.getInt(cs.getColumnIndex(SqlUtils.Flag));
             int id = cs.getInt(cs.getColumnIndex("_id"));
            int type = cs.getInt(cs.getColumnIndex("CLOCK_TYPE"));
            c.setDay(day);
            c.setTime(time);
            c.setFlag(flag);
            c.setId(id);
            c.setType(type);
            list.add(c);
        }
        cs.close();
        return list;
    }

    /**
     * Overwrites time, day, flag and CLOCK_TYPE of the row whose _id equals clock.getId(). The id
     * is bound as text through string concatenation. If no row has that id, nothing is written.
     */
    public void updateClock(Clock clock) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String condition = "_id = ? ";
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlUtils.Time, clock.getTime());
        contentValues.put(SqlUtils.Day, clock.getDay());
        contentValues.put(SqlUtils.Flag, clock.getFlag());
        contentValues.put("CLOCK_TYPE", clock.getType());
        db.update(SqlUtils.tableClock, contentValues, condition, new String[]{clock.getId() + ""});
    }
}
