/*
 * Writes and reads BPM rows in the same youhoung_shouhuan table that DbDao uses. Each call opens a
 * fresh connection from this object's own DbHelper and closes it afterwards.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.SqlUtils;

import java.util.ArrayList;

public class EcgDao {
	
	private  DbHelper dbHelper;
	
	public EcgDao(Context context) {
		dbHelper = new DbHelper(context);
	}
	
	/**
	 * Inserts without checking for an existing row, so repeated calls add duplicate rows.
	 */
	public void insertData(SportData sportData){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("address", sportData.getAddress());
		values.put("date", sportData.getDate());
		values.put(SqlUtils.BPM, sportData.getBPM());
		values.put("data_type", sportData.getType());
		values.put("time", sportData.getTime_bucket());
		database.insert("youhoung_shouhuan", null, values);
		database.close();
	}
	/**
	 * Returns one SportData per row that matches the address and date, whatever its data_type.
	 * Only time comes from the row: address and date are copied from the arguments, and type is
	 * fixed at 3. A null address returns an empty list without opening the database.
	 */
	public ArrayList<SportData> findData(String address,String date){
		
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		
		if(address!=null){
			SQLiteDatabase database =dbHelper.getReadableDatabase();
		String selection ="address =?  and date =?";
		String[] selectionArgs ={address,date};
		Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
		
		while(cr.moveToNext()){
			SportData sportData = new SportData();
			String time =cr.getString((cr.getColumnIndex("time")));
			sportData.setAddress(address);
			sportData.setDate(date);
			sportData.setType(3);
			sportData.setTime_bucket(time);
			sportDatas.add(sportData);
		}
		cr.close();
		database.close();
		}
		return sportDatas;
	}

}
