/*
 * Stores and reads sport records (address, date, calorie, steps, sportTime, distance) in one
 * SQLite table, where a record is found by its address and date together. insertSportData works as
 * an upsert: isExist looks for a row with that pair, and then either updateData rewrites the
 * measurements or a new row is inserted. Each method takes a database handle from the DbHelper on
 * every call instead of keeping one open in a field. A day is read back as one SportData, and a
 * span of days as a list with one SportData per matching row.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;

public class SportDetailDao {
    private DbHelper dbHelper;

    public SportDetailDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * When a row with the same address and date exists, only calorie, steps, distance and
     * sportTime are overwritten through updateData. Otherwise all six columns go into a new row.
     * The value from SportData.getTime() is stored under the sportTime column.
     */
    public void insertSportData(SportData sportData) {
        if (isExist(sportData)) {
            updateData(sportData);
        } else {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("address", sportData.getAddress());
            contentValues.put("date", sportData.getDate());
            contentValues.put("calorie", sportData.getCalorie());
            contentValues.put("steps", sportData.getSteps());
            contentValues.put("sportTime", sportData.getTime());
            contentValues.put("distance", sportData.getDistance());
            database.insert("youhoung_shouhuan_detail", null, contentValues);
            database.close();
        }
    }

    /**
     * Returns true when at least one row matches both address and date. Both branches close the
     * cursor and the database before returning, so the caller opens its own handle afterwards.
     */
    private boolean isExist(SportData sportData) {
        boolean temp = false;
        // 设置条件
        String address = sportData.getAddress();
        String date = sportData.getDate();
        String condition = "address =? and date =? ";
        String[] aimLoc = new String[]{address, date};
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cr = database.query("youhoung_shouhuan_detail", null, condition, aimLoc, null, null, null);
        if (cr != null && cr.getCount() > 0) {
            temp = true;
            cr.close();
            database.close();
        } else {
            cr.close();
            database.close();
            temp = false;
        }
        return temp;
    }

    /**
     * Updates every row matching address and date, and leaves those two key columns unchanged. If
     * no row matches, the update changes nothing and no row is created.
     */
    public void updateData(SportData sportData) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("calorie", sportData.getCalorie());
        contentValues.put("steps", sportData.getSteps());
        contentValues.put("distance", sportData.getDistance());
        contentValues.put("sportTime", sportData.getTime());
        String condition = "address =? and date =?  ";
        String[] aimLoc = new String[]{sportData.getAddress(), sportData.getDate()};
        database.update("youhoung_shouhuan_detail", contentValues, condition, aimLoc);
        database.close();
    }

    /**
     * Always returns a non-null SportData. If address or date is null, it is a fresh object.
     * Otherwise it carries the date and steps 0 even when no row matches, so a day with no record
     * reads as zero steps. If several rows match, each pass of the loop overwrites the fields, so
     * the last row the cursor returns wins.
     */
    public SportData findDetailData(String address, String date) {
        SportData sportData = new SportData();
        if (address != null && date != null) {
            sportData.setDate(date);
            sportData.setSteps(0);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // 设置条件
            String condition = "address =? and date =? ";
            String[] aimLoc = new String[]{address, date};
            Cursor cr = database.query("youhoung_shouhuan_detail", null, condition, aimLoc, null, null, null);
            while (cr.moveToNext()) {
                int time = cr.getInt(cr.getColumnIndex("sportTime"));
                float calorie = cr.getFloat(cr.getColumnIndex("calorie"));
                int steps =  cr.getInt(cr.getColumnIndex("steps"));
                float distance = cr.getFloat(cr.getColumnIndex("distance"));
                sportData.setAddress(address);
                sportData.setCalorie(calorie);
                sportData.setTime(time);
                sportData.setSteps(steps);
                sportData.setDistance(distance);
                sportData.setDate(date);
            }
            cr.close();
            database.close();
        }
        return sportData;
    }

    /**
     * Returns an empty list when address is null. Otherwise it returns one SportData per matching
     * row, in the order the query yields them, with no sorting applied.
     */
    public ArrayList<SportData> findDetailData(String address, String startDate, String endDate) {
        ArrayList<SportData> arrayList = new ArrayList<SportData>();
        if (address != null) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // 设置条件
            String condition = "address =? and date >=? and date <=? ";
            // The bounds are bound as text, so dates compare in string order. Appending " 23:59"
            // makes the upper bound, for example, "D 23:59" for endDate "D". A row dated exactly
            // "D" is then included because it is a prefix of the bound, and so is "D 10:30", while
            // the next day's string sorts after the bound and is left out.
            String[] aimLoc = new String[]{address, startDate, endDate + " 23:59"};
            Cursor cr = database.query("youhoung_shouhuan_detail", null, condition, aimLoc, null, null, null);
            while (cr.moveToNext()) {
                SportData sportData = new SportData();
                int time = cr.getInt(cr.getColumnIndex("sportTime"));
                float calorie = cr.getFloat(cr.getColumnIndex("calorie"));
                int steps = cr.getInt(cr.getColumnIndex("steps"));
                float distance = cr.getFloat(cr.getColumnIndex("distance"));
                String date = cr.getString(cr.getColumnIndex("date"));
                sportData.setDate(date);
                sportData.setAddress(address);
                sportData.setCalorie(calorie);
                sportData.setTime(time);
                sportData.setSteps(steps);
                sportData.setDistance(distance);
                sportData.setDate(date);
                arrayList.add(sportData);
            }
            cr.close();
            database.close();
        }
        return arrayList;
    }

    /**
     * Removes the rows for this address across all dates.
     */
    public void deleteData(String address) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String condition = "address =? ";
        String[] aimLoc = new String[]{address};
        database.delete("youhoung_shouhuan_detail", condition, aimLoc);
    }
}
