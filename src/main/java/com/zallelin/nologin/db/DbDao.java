/*
 * Stores and reads per-device activity and sleep records in the youhoung_shouhuan table through
 * one writable connection, opened when the single instance is first built. Rows are keyed in
 * practice by address, date and time. The insert methods first ask isExist whether such a row is
 * present, delete it through updateData, and then insert the new values, so a write replaces the
 * row rather than adding a copy. The query methods filter by address, and optionally by one date
 * or a date range, then copy cursor columns into SportData objects; each method fills a different
 * set of fields.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;
import java.util.HashMap;

public class DbDao {

	/**
	 * Owns the database file; it is used only in the constructor to get the connection.
	 */
	private DbHelper dbHelper;
	
	private static DbDao dao;
	
	/**
	 * Opened once in the constructor and not closed here; every overload without a database
	 * argument uses it.
	 */
	SQLiteDatabase database =null;
	
	private DbDao(Context context) {
		super();
		this.dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Returns the one shared instance. The context given on the first call builds the helper, and
	 * contexts passed on later calls are ignored.
	 */
	public static DbDao getDBdao(Context context){
		if(dao==null){
			dao = new DbDao(context);
		}	
		return  dao;
	}
	
	
	
	/**
	 * Deletes every row whose address, date and time equal those of sportData. It uses the
	 * caller's connection so the delete can run inside the caller's transaction; insertData calls
	 * it to clear the old row before writing the new one.
	 */
	public void updateData(SportData sportData,SQLiteDatabase db){
		String where ="address =? and date =? and time =? ";
		String[] selectionArgs ={sportData.getAddress(),sportData.getDate(),sportData.getTime_bucket()};
		db.delete("youhoung_shouhuan", where, selectionArgs);
	}
	/**
	 * Same delete of matching rows, run on the shared connection.
	 */
	public void updateData(SportData sportData){
		String where ="address =? and date =? and time =? ";
		String[] selectionArgs ={sportData.getAddress(),sportData.getDate(),sportData.getTime_bucket()};
		database.delete("youhoung_shouhuan", where, selectionArgs);
	}
	
	/**
	 * Writes the whole list in one transaction on the shared connection, so all the inserts commit
	 * together. setTransactionSuccessful must come before endTransaction, or the changes are
	 * rolled back.
	 */
	public void insertDatas(ArrayList<SportData> sportDatas){
		database.beginTransaction();
		for(SportData sportData:sportDatas){
			insertData(sportData, database);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Replaces, then inserts, on the given connection. If a row with the same address, date and
	 * time exists, it is deleted first; a new row is then inserted with every listed column,
	 * including sleep quality in rateIndex. If any of the three key values is null, isExist
	 * returns false and the row is inserted without a delete.
	 */
	public void insertData(SportData sportData,SQLiteDatabase db){
		
		if(isExist(sportData,db))
		{
			updateData(sportData, db);
		}
		
		ContentValues values = new ContentValues();
		values.put("address", sportData.getAddress());
		values.put("date", sportData.getDate());
		values.put("calorie", sportData.getCalorie());
		values.put("steps", sportData.getSteps());
		values.put("deepSleep", sportData.getDeepSleep());
		values.put("lightSleep", sportData.getLightSleep());
		values.put("distance", sportData.getDistance());
		values.put("data_type", sportData.getType());	
		values.put("time",sportData.getTime_bucket());
		values.put("rateIndex", sportData.getSleepQuilty());
		db.insert("youhoung_shouhuan", null, values);
		
	}
	
	/**
	 * Replaces, then inserts, on the shared connection; here isExist skips its check only when
	 * time is null. The columns written are those listed below.
	 */
	public void insertData(SportData sportData){
		
		if(isExist(sportData))
		{
			updateData(sportData);
		}
		
		ContentValues values = new ContentValues();
		values.put("address", sportData.getAddress());
		values.put("date", sportData.getDate());
		values.put("calorie", sportData.getCalorie());
		values.put("steps", sportData.getSteps());
		values.put("deepSleep", sportData.getDeepSleep());
		values.put("lightSleep", sportData.getLightSleep());
		values.put("distance", sportData.getDistance());
		values.put("data_type", sportData.getType());	
		values.put("time",sportData.getTime_bucket());
		database.insert("youhoung_shouhuan", null, values);
		
	}
	
	/**
	 * Returns every row for the address in table order. It fills only address, calorie, date,
	 * type, steps, distance and time, so the sleep fields and run_steps keep their defaults.
	 */
	public ArrayList<SportData> queryData(String address){
		
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		String selection ="address =? ";
		String[] selectionArgs ={address};
		Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
		while(cr.moveToNext()){
			SportData sportData = new SportData();
			String address1 =cr.getString((cr.getColumnIndex("address")));
			String date =cr.getString((cr.getColumnIndex("date")));
			int steps =cr.getInt((cr.getColumnIndex("steps")));
			int type =cr.getInt((cr.getColumnIndex("data_type")));
			String time_bucket =cr.getString((cr.getColumnIndex("time")));
			float calories =cr.getFloat((cr.getColumnIndex("calorie")));
			float distance =cr.getFloat((cr.getColumnIndex("distance")));
			sportData.setAddress(address1);
			sportData.setCalorie(calories);
			sportData.setDate(date);
			sportData.setType(type);
			sportData.setSteps(steps);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time_bucket);
			sportDatas.add(sportData);
		}
		cr.close();
		return sportDatas;
		
	}
	
	/**
	 * Returns all rows for one address and one exact date string, including the sleep fields,
	 * sleep quality and run_steps. A null address skips the query and returns an empty list.
	 */
	public ArrayList<SportData> queryData(String address,String date){
		
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		if(address!=null){
		
		String selection ="address =?  and date =?";
		String[] selectionArgs ={address,date};
		Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
		
		while(cr.moveToNext()){
			SportData sportData = new SportData();
			String address1 =cr.getString((cr.getColumnIndex("address")));
			String date1 =cr.getString((cr.getColumnIndex("date")));
			int steps =cr.getInt((cr.getColumnIndex("steps")));
			int run_steps =cr.getInt((cr.getColumnIndex("run_steps")));
			
			int type =cr.getInt((cr.getColumnIndex("data_type")));
			
			int deepSleep =cr.getInt((cr.getColumnIndex("deepSleep")));
			int lightSleep =cr.getInt((cr.getColumnIndex("lightSleep")));
			int sleepQulity =cr.getInt((cr.getColumnIndex("rateIndex")));
			
			
			String time_bucket =cr.getString((cr.getColumnIndex("time")));
			float calories =cr.getFloat((cr.getColumnIndex("calorie")));
			float distance =cr.getFloat((cr.getColumnIndex("distance")));
			sportData.setAddress(address1);
			sportData.setCalorie(calories);
			sportData.setDate(date1);
			sportData.setSteps(steps);
			sportData.setType(type);
			sportData.setSleepQuilty(sleepQulity);
			sportData.setDeepSleep(deepSleep);
			sportData.setLightSleep(lightSleep);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time_bucket);
			sportData.setRun_steps(run_steps);
			sportDatas.add(sportData);
		}
		cr.close();
		}
		
		return sportDatas;
		
	}
	
	/**
	 * Same as the date query but covers every date of the address. Rows are ordered by the date
	 * column, descending as text, so the latest date string comes first.
	 */
	public ArrayList<SportData> queryAllData(String address){
		
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		
		if(address!=null){
		
		String selection ="address =? ";
		String orderBy ="date desc";
		String[] selectionArgs ={address};
		Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, orderBy);
		
		
		while(cr.moveToNext()){
			SportData sportData = new SportData();
			String address1 =cr.getString((cr.getColumnIndex("address")));
			String date1 =cr.getString((cr.getColumnIndex("date")));
			int steps =cr.getInt((cr.getColumnIndex("steps")));
			int run_steps =cr.getInt((cr.getColumnIndex("run_steps")));
			
			int type =cr.getInt((cr.getColumnIndex("data_type")));
			
			int deepSleep =cr.getInt((cr.getColumnIndex("deepSleep")));
			int lightSleep =cr.getInt((cr.getColumnIndex("lightSleep")));
			int sleepQulity =cr.getInt((cr.getColumnIndex("rateIndex")));
			
			String time_bucket =cr.getString((cr.getColumnIndex("time")));
			float calories =cr.getFloat((cr.getColumnIndex("calorie")));
			float distance =cr.getFloat((cr.getColumnIndex("distance")));
			
			sportData.setAddress(address1);
			sportData.setCalorie(calories);
			sportData.setDate(date1);
			sportData.setSteps(steps);
			sportData.setType(type);
			sportData.setSleepQuilty(sleepQulity);
			sportData.setDeepSleep(deepSleep);
			sportData.setLightSleep(lightSleep);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time_bucket);
			sportData.setRun_steps(run_steps);
			sportDatas.add(sportData);

		
		}
		cr.close();
		}
		
		return sportDatas;
		
	}
	
	/**
	 * Returns the rows for the address whose date string lies between startData and endData,
	 * grouped into lists keyed by date. A null address gives an empty map.
	 */
	public HashMap<String, ArrayList<SportData>> queryData(String address,String startData,String endData){
		
		HashMap<String, ArrayList<SportData>> hashMap = new HashMap<String, ArrayList<SportData>>();

		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		
		if(address!=null){
		String selection ="address =?  and date >=? and date <=?";
		// Dates are compared as text. Appending " 12:00" makes the upper bound sort just after
		// endData, so rows dated exactly endData are kept. For example, with endData "D", a row
		// dated "D" passes, because "D" is a prefix of "D 12:00" and so sorts lower.
		String[] selectionArgs ={address,startData,endData+" 12:00"};
		Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
		while(cr.moveToNext()){
			SportData sportData = new SportData();
			String address1 =cr.getString((cr.getColumnIndex("address")));
			String date =cr.getString((cr.getColumnIndex("date")));
			int steps =cr.getInt((cr.getColumnIndex("steps")));
			int run_steps =cr.getInt((cr.getColumnIndex("run_steps")));
			int type =cr.getInt((cr.getColumnIndex("data_type")));

			int deepSleep =cr.getInt((cr.getColumnIndex("deepSleep")));
			int lightSleep =cr.getInt((cr.getColumnIndex("lightSleep")));
			
			String time_bucket =cr.getString((cr.getColumnIndex("time")));
			float calories =cr.getFloat((cr.getColumnIndex("calorie")));
			float distance =cr.getFloat((cr.getColumnIndex("distance")));
			
			sportData.setAddress(address1);
			sportData.setCalorie(calories);
			sportData.setDate(date);
			sportData.setSteps(steps);
			sportData.setType(type);
			sportData.setDeepSleep(deepSleep);
			sportData.setLightSleep(lightSleep);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time_bucket);
			sportData.setRun_steps(run_steps);
			
			
			System.out.println(date);
			// The first row for a date starts a new list stored under that date, and later rows
			// for the same date are appended to it. Reassigning sportDatas does not change lists
			// already in the map.
			if(hashMap.get(date)==null){
				sportDatas = new ArrayList<SportData>();
				sportDatas.add(sportData);
			    hashMap.put(date, sportDatas);
			}else{
				hashMap.get(date).add(sportData);
			}
			
		
		}
		cr.close();
		}
			return hashMap;
		
	}

    /**
     * Reports whether a row with the same address, date and time exists, checking on the shared
     * connection. A null time returns false without running a query.
     */
    public boolean isExist(SportData sportData){
	
	    String address = sportData.getAddress();
	    String date = sportData.getDate();

	    boolean isExist = false;
	    String time = sportData.getTime_bucket();
	    if(time!=null)
	    {

        String selection ="address =? and date =? and time =? ";
        String[] selectionArgs ={address,date,sportData.getTime_bucket()};
        Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
		
		// Only the row count matters; the cursor is closed on both branches.
		if(cr!=null&&cr.getCount()>0){
			cr.close();
			isExist = true;
		}else{
			if(cr!=null){
				cr.close();
			}
			isExist = false;
		}
	    }
		return isExist;
	
}
	/**
	 * Same check on the caller's connection. It queries only when address, date and time are all
	 * non-null; otherwise it returns false.
	 */
	public boolean isExist(SportData sportData,SQLiteDatabase database){
		
		String address = sportData.getAddress();
		String date = sportData.getDate();
		
		boolean isExist = false;
		String time = sportData.getTime_bucket();
		if(time!=null&&date!=null&&address!=null)
		{
			
			String selection ="address =? and date =? and time =? ";
			String[] selectionArgs ={address,date,sportData.getTime_bucket()};
			Cursor cr = database.query("youhoung_shouhuan", null, selection, selectionArgs, null, null, null);
			
			if(cr!=null&&cr.getCount()>0){
				cr.close();
				isExist = true;
			}else{
				cr.close();
				isExist = false;
			}
		}
		return isExist;
		
	}
	
	
	/**
	 * Lists the date of every row for the address, in ascending text order. Dates are not
	 * deduplicated, so a date stored with several time rows appears once per row.
	 */
	public ArrayList<String> getSaveDate(String address){
		
		ArrayList<String> saveDate = new ArrayList<String>();
		String date="";
		if(address!=null){
		String selection ="address =? ";
        Cursor cr = database.query("youhoung_shouhuan", null, selection, new String[]{address}, null, null, "date asc ");
        if(cr!=null){
        	while(cr.moveToNext()){
				date = cr.getString(cr.getColumnIndex("date"));
				saveDate.add(date);
			}
        	cr.close();
        }
		}
		
		return saveDate;
		
	}
	/**
	 * Removes every row stored for the address, across all dates and times.
	 */
	public void  deleteData(String address){
		String where ="address =? ";
		String[] selectionArgs ={address};
		database.delete("youhoung_shouhuan", where, selectionArgs);
		
	}
	
}
