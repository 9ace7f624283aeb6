/*
 * Holds one emergency contact row and offers static helpers that create, fill, read, update and
 * delete the SOSContactList SQLite table through a DBHelper's db. Rows belong to a user through
 * _uid: deleteAllData and getAllDataByUid select by it, while deleteData and updateData match on
 * _id. createTableStructure must run before the other helpers. The table has no key or uniqueness
 * constraint, so a repeated _id is accepted, and deleteData or updateData then touch every row
 * that has that _id.
 */
package com.zallelin.nologin.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.ppg.utils.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SOSContacts implements Serializable {

	/**
	 * Kept only on the object; none of the table helpers write or read it, so it does not survive
	 * a round trip through the database.
	 */
	private String areaCode;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	private int id; // 主键
	private int uid; // 用户的id
	private String uname; // 联系人姓名
	private String phone; // 联系人电话号码
	private String remake; // 备注
	
	
	// 当前数据库表名
	static final String TABLE_NAME = "SOSContactList";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemake() {
		return remake;
	}

	public void setRemake(String remake) {
		this.remake = remake;
	}

	// 创建表
	public static void createTableStructure(SQLiteDatabase db) {
		// getAllDataByUid looks columns up by these exact underscore-prefixed names, so renaming
		// one here means changing those lookups too.
		String sql = String
				.format("create table %s(_id integer ,_uid integer,_uname varchar,  _phone varchar, _remake varchar)",
						TABLE_NAME);
		db.execSQL(sql);
	}

	// 删除数据
	public static void deleteAllData(DBHelper dbHelper, int uid) {
		// Removes every contact of one user; uid is an int, so %d puts a plain number into the
		// SQL.
		String sql = String.format("delete from %s where _uid=%d", TABLE_NAME,
				uid);
		dbHelper.db.execSQL(sql);
	}
	
	// 增加数据
	public static void insertAllData(DBHelper dbHelper,List<SOSContacts> list) {
		// Each element gets its own bound insert, so rows written before a failing insert stay in
		// place; an empty list writes nothing.
		for(SOSContacts data : list) {
			String sql = String.format("insert into %s(_id,_uid,_uname,_phone,_remake) values(?,?,?,?,?)",
					TABLE_NAME);
			dbHelper.db.execSQL(sql, new Object[]{data.id,data.uid,data.uname,data.phone,data.remake});
		}
	}
	
	// 查询
	public static ArrayList<SOSContacts> getAllDataByUid(DBHelper dbHelper,int uid) {
		// Returns an empty list, not null, when the user has no rows or the query throws; the
		// exception is printed and swallowed, and the finally block closes any cursor that was
		// opened.
		String sql = String.format("select * from %s where _uid=%d",TABLE_NAME,uid);
		ArrayList<SOSContacts> returnList = new ArrayList<SOSContacts>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SOSContacts data = new SOSContacts();
				data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				data.setUid(cursor.getInt(cursor.getColumnIndex("_uid")));
				data.setUname(cursor.getString(cursor.getColumnIndex("_uname")));
				data.setPhone(cursor.getString(cursor.getColumnIndex("_phone")));
				data.setRemake(cursor.getString(cursor.getColumnIndex("_remake")));
				returnList.add(data);
			}
		}catch (Exception exp) {
			exp.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			
		}
		return returnList;
	}
	
	// 删除
	public static void deleteData(DBHelper dbHelper, int key) {
		// Matches on _id alone and ignores which user owns the row.
		String sql = String.format("delete from %s where _id= %d", TABLE_NAME,
				key);
		dbHelper.db.execSQL(sql);
	}
	
	
	// 修改数据
	public static void updateData(DBHelper dbHelper, SOSContacts sosContacts) {
		// All four value columns are overwritten from the object, so a null field clears the
		// stored value; the row is found by id.
		String sql = String.format(
				"update %s set _uid=?,_uname=?,_phone=?,_remake=? where _id=?",
				TABLE_NAME);
		dbHelper.db.execSQL(sql, new Object[]{sosContacts.uid,sosContacts.uname,sosContacts.phone,sosContacts.remake, sosContacts.id});
		
		
	}
	
	
	
	
}
