/*
 * Stores and reads heart-rate rows in youhoung_shouhuan_heart. Each row holds an address, a date,
 * a time, a rateIndex and twelve readings in columns rate1 to rate12. Every public method gets its
 * connection from this object's DbHelper. insertHeartData skips rows that isExistData reports as
 * already present. The two finder methods return the same rows for a day, one grouped by time and
 * the other as a flat list.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.HeartData;

import java.util.ArrayList;
import java.util.HashMap;

public class HeartRateDao {
	
	private DbHelper dbHelper;
	
	private ArrayList<HeartData> heartDatas;
	

	public HeartRateDao(Context context) {
		super();
		dbHelper = new DbHelper(context);
	}


	/**
	 * Adds one row unless a row with the same address, date, rateIndex and time already exists. In
	 * that case it closes the connection and returns without writing, so the existing row is kept,
	 * unlike in DbDao.
	 */
	public void insertHeartData(HeartData heartData){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		boolean exist= isExistData(heartData,database);
		if(exist){
			database.close();
			return;
		}
		ContentValues values = new ContentValues();
		// The array must hold at least twelve values, with indexes 0 to 11 mapping to rate1 to
		// rate12. A shorter array throws ArrayIndexOutOfBoundsException before anything is
		// inserted.
		int[] heartRate = heartData.getHeartRate();
		values.put("address", heartData.getAddress());
		values.put("date", heartData.getDate());
		values.put("time", heartData.getTime());
		values.put("rateIndex", heartData.getRateIndex());
		
		values.put("rate1", heartRate[0]);	
		values.put("rate2", heartRate[1]);	
		values.put("rate3", heartRate[2]);	
		values.put("rate4", heartRate[3]);	
		values.put("rate5", heartRate[4]);	
		values.put("rate6", heartRate[5]);	
		values.put("rate7", heartRate[6]);	
		values.put("rate8", heartRate[7]);	
		values.put("rate9", heartRate[8]);	
		values.put("rate10", heartRate[9]);	
		values.put("rate11", heartRate[10]);	
		values.put("rate12", heartRate[11]);	
		
		values.put("rate12", heartRate[11]);
		database.insert("youhoung_shouhuan_heart", null, values);
		database.close();
		
	}
	/**
	 * Returns the rows for one address and date, grouped by their time value; each map entry holds
	 * every row that shares that time. A null address gives an empty map.
	 */
	public HashMap<String, ArrayList<HeartData>> findSomeDayHeartData(String address,String date){
		
		HashMap<String, ArrayList<HeartData>> heartDatasMap = new HashMap<String, ArrayList<HeartData>>();


	    SQLiteDatabase database = dbHelper.getReadableDatabase();
		if(address!=null){
		
		String selection ="address =?  and date =?";
		String[] selectionArgs ={address,date};
		Cursor cr = database.query("youhoung_shouhuan_heart", null, selection, selectionArgs, null, null, null);
		
		while(cr.moveToNext()){
			HeartData heartData = new HeartData();
			// A new array is made for each row, so each HeartData keeps its own readings.
			int[] heartRate = new int[12];
			String date1 =cr.getString((cr.getColumnIndex("date")));
			String time =cr.getString((cr.getColumnIndex("time")));
			String rateIndex =cr.getString((cr.getColumnIndex("rateIndex")));
			
			heartRate[0] =cr.getInt((cr.getColumnIndex("rate1")));
			heartRate[1] =cr.getInt((cr.getColumnIndex("rate2")));
			heartRate[2] =cr.getInt((cr.getColumnIndex("rate3")));
			heartRate[3] =cr.getInt((cr.getColumnIndex("rate4")));
			heartRate[4] =cr.getInt((cr.getColumnIndex("rate5")));
			heartRate[5] =cr.getInt((cr.getColumnIndex("rate6")));
			heartRate[6] =cr.getInt((cr.getColumnIndex("rate7")));
			heartRate[7] =cr.getInt((cr.getColumnIndex("rate8")));
			heartRate[8] =cr.getInt((cr.getColumnIndex("rate9")));
			heartRate[9] =cr.getInt((cr.getColumnIndex("rate10")));
			heartRate[10] =cr.getInt((cr.getColumnIndex("rate11")));
			heartRate[11] =cr.getInt((cr.getColumnIndex("rate12")));
			heartData.setRateIndex(rateIndex);
			heartData.setDate(date1);
			heartData.setTime(time);

			heartData.setHeartRate(heartRate);

			// The first row with a given time creates its list, and later rows with the same time
			// are appended to it.
			if(heartDatasMap.get(time)==null){
				ArrayList<HeartData> timeDatas = new ArrayList<HeartData>();
				timeDatas.add(heartData);
				heartDatasMap.put(time, timeDatas);
			}else{
				heartDatasMap.get(time).add(heartData);
			}
			
			
		}
		database.close();
		}
		return heartDatasMap;
	}

	/**
	 * Returns the same rows as findSomeDayHeartData, as one list in query order with no grouping
	 * by time.
	 */
	public ArrayList<HeartData> findSomeDayHeartDataPlus(String address,String date){

		ArrayList<HeartData> heartDataList = new ArrayList<>();


		SQLiteDatabase database = dbHelper.getReadableDatabase();
		if(address!=null){

			String selection ="address =?  and date =?";
			String[] selectionArgs ={address,date};
			Cursor cr = database.query("youhoung_shouhuan_heart", null, selection, selectionArgs, null, null, null);

			while(cr.moveToNext()){
				HeartData heartData = new HeartData();
				int[] heartRate = new int[12];
				String date1 =cr.getString((cr.getColumnIndex("date")));
				String time =cr.getString((cr.getColumnIndex("time")));
				String rateIndex =cr.getString((cr.getColumnIndex("rateIndex")));

				heartRate[0] =cr.getInt((cr.getColumnIndex("rate1")));
				heartRate[1] =cr.getInt((cr.getColumnIndex("rate2")));
				heartRate[2] =cr.getInt((cr.getColumnIndex("rate3")));
				heartRate[3] =cr.getInt((cr.getColumnIndex("rate4")));
				heartRate[4] =cr.getInt((cr.getColumnIndex("rate5")));
				heartRate[5] =cr.getInt((cr.getColumnIndex("rate6")));
				heartRate[6] =cr.getInt((cr.getColumnIndex("rate7")));
				heartRate[7] =cr.getInt((cr.getColumnIndex("rate8")));
				heartRate[8] =cr.getInt((cr.getColumnIndex("rate9")));
				heartRate[9] =cr.getInt((cr.getColumnIndex("rate10")));
				heartRate[10] =cr.getInt((cr.getColumnIndex("rate11")));
				heartRate[11] =cr.getInt((cr.getColumnIndex("rate12")));
				heartData.setRateIndex(rateIndex);
				heartData.setDate(date1);
				heartData.setTime(time);

				heartData.setHeartRate(heartRate);

				heartDataList.add(heartData);

			}
			database.close();
		}
		return heartDataList;
	}
	
	/**
	 * Checks, on the caller's connection, for a row matching address, date, rateIndex and time.
	 * The cursor is closed before either return.
	 */
	public boolean  isExistData(HeartData heartData,SQLiteDatabase database){
		String address = heartData.getAddress();
		String date = heartData.getDate();
		String rateIndex = heartData.getRateIndex();
		String time = heartData.getTime();
		String selction = "address =?  and date =? and rateIndex =? and time = ? ";
		String[] selctionArgs = {address,date,rateIndex,time};
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, selction, selctionArgs, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.close();
			return true;
		}	
		
		cursor.close();
		return false;
	}
	/**
	 * Looser check that ignores rateIndex and runs on a newly obtained readable connection. A row
	 * with any rateIndex at the same address, date and time counts as present.
	 */
	public boolean  isExistData(HeartData heartData){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String address = heartData.getAddress();
		String date = heartData.getDate();
		String time = heartData.getTime();
		String selction = "address =?  and date =? and time = ? ";
		String[] selctionArgs = {address,date,time};
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, selction, selctionArgs, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.close();
			return true;
		}	
		
		cursor.close();
		return false;
	}

}
