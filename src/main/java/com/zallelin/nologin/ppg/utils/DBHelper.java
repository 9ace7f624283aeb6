/*
 * Stores heart measurement records, blood pressure and heart rate readings, and GPS workout tracks
 * with their coordinate points in one SQLite database, and hands them back as bean objects. A
 * shared helper opens the writable database when it is constructed, and the query and write
 * methods go through its db field. Timestamps are kept as text in the _time column. Reads filter
 * them with SQLite strftime or date and turn them back into Calendar values, mostly with the
 * shared formatter. Track summary rows and their points are linked by the track _id: each point
 * stores the id of the track it belongs to.
 */
package com.zallelin.nologin.ppg.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.javabeans.PPGData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Open-helper for the single database file; getDbHelper hands out a shared instance, though the
 * constructor is public as well.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "HeartBeat_Data";
	private static final int DB_VERSION = 1;
	/**
	 * Set lazily by getDbHelper and then kept in a static field, so it stays alive with the class.
	 */
	private static DBHelper dbHelper = null;
	private Context mContext = null;
	/**
	 * Writable connection opened in the constructor; every method except onCreate works through it
	 * rather than through a handle passed in.
	 */
	public SQLiteDatabase db = null;
	/**
	 * Pattern for parsing _time text back into dates; a stored value not in the form yyyy-MM-dd
	 * HH:mm:ss makes parse throw, which ends the read loop of the calling method.
	 */
	SimpleDateFormat date_formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Table of measurement records; the column names below are reused by the other tables, so
	 * renaming one changes every table that has it.
	 */
	private static final String TABLE1 = "PPGData";
	private static final String ID = "_id";
	private static final String TIME = "_time";
	private static final String HRV = "_hrv";
	private static final String FATIGUE = "_fatigue";
	private static final String VA = "_va";
	private static final String FILE = "_file";
	private static final String BP_LOW = "_bp_low";
	private static final String BP_HIGH = "_bp_high";
	private static final String HR = "_hr";
	private static final String DEVICE_TYPE = "_deviceType";

	/**
	 * HrAndBp uses the _id, _time, _bp_low, _bp_high, _hr and _deviceType names from the list
	 * above.
	 */
	private static final String TABLE2 = "HrAndBp";
	private static final String TABLE3 = "GPSTrack";

	/**
	 * GPSTrack reuses _id, _time and _hr and adds these summary columns.
	 */
	private static final String STEP = "_step";
	private static final String SPEED = "_speed";
	private static final String CALORIES = "_calories";
	private static final String DISTANCE = "_distance";
	private static final String DURATION = "_duration";

	/**
	 * In GPSTrackDetail, _id holds the owning track's id rather than a key of its own; _index is
	 * the row key.
	 */
	private static final String TABLE4 = "GPSTrackDetail";
	private static final String INDEX = "_index";
	private static final String LONGITUDE = "_longitude";
	private static final String LATITUDE = "_latitude";
	private static final String IS_START = "_isStart";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// getWritableDatabase runs onCreate the first time the file is created, so the tables
		// exist before any other method here can use db.
		this.db = super.getWritableDatabase();
		this.mContext = context;
	}

	/**
	 * The context of the first call is the one kept; later calls get the same helper whatever
	 * context they pass.
	 */
	public static DBHelper getDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	/**
	 * Runs only when the database file does not exist yet, so editing these statements does not
	 * change a device that already has the file; the version stays 1 and onUpgrade has no body.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// PPGData table
		String create_table = "create table " + TABLE1 + "(" + ID + " integer primary key autoincrement , " + TIME
				+ " datetime" + ", " + HRV + " integer, " + FATIGUE + " integer, " + VA + " integer, " + FILE
				+ " varchar , " + BP_LOW + " integer, " + BP_HIGH + " integer ," + HR + " integer," + DEVICE_TYPE
				+ " varchar)";

		// HrAndBp table
		String table2 = "create table " + TABLE2 + "(" + ID + " integer primary key autoincrement," + TIME
				+ " datetime" + ", " + BP_LOW + " integer, " + BP_HIGH + " integer ," + HR + " integer," + DEVICE_TYPE
				+ " varchar)";

		// GPS track table
		String table3 = "create table " + TABLE3 + "(" + ID + " integer primary key autoincrement, " + TIME
				+ " datetime," + STEP + " integer ," + SPEED + " integer , " + CALORIES + " integer , " + HR
				+ " integer , " + DISTANCE + " integer , " + DURATION + " integer) ";

		// GPS track detail table
		String table4 = "create table " + TABLE4 + "(" + ID + " integer," + INDEX
				+ " integer primary key autoincrement  ," + LONGITUDE + " REAL , " + LATITUDE + " REAL ," + IS_START
				+ " integer)";
		// The index on _id serves getGPSTrackDetailById and deleteGPSTrackDetail, which both
		// filter points by their track id.
		String table5 = "CREATE INDEX  GPSTrackDetail_id_columnIndex ON GPSTrackDetail (_id);";
		// The statements run in this order; table4 has to exist before table5 can index it.
		db.execSQL(create_table);
		db.execSQL(table2);
		db.execSQL(table3);
		db.execSQL(table4);
		db.execSQL(table5);
		// Further table setup is delegated to SOSContacts on the same database handle, inside this
		// same onCreate call.
		SOSContacts.createTableStructure(db);
		
	}

	/**
	 * Called only when DB_VERSION is raised above the version stored in the file; with the version
	 * at 1 and this body empty, no schema migration exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns all records of one calendar day, oldest first, or an empty list when there are none.
	 */
	public List<PPGData> getPPGDataOnSpecificDay(Calendar calendar) {
		// strftime pulls the year, month and day out of the _time text, and the casts make each
		// comparison numeric. For 5 March 2021 the arguments are "2021", "3", "5"; strftime('%m')
		// gives "03", which the cast turns into 3, so it matches. A plain text comparison of "03"
		// with "3" would not match.
		String sql = "select * from " + TABLE1 + " where cast(strftime('%Y'," + TIME + ") as Integer)" + " = ?  "
				+ "and cast(strftime('%m'," + TIME + ") as Integer) = ? and" + " cast(strftime('%d'," + TIME
				+ ") as integer) = ?  order by " + TIME + " asc";
		ArrayList<PPGData> PPGDataList = new ArrayList<>();
		PPGData PPGData;
		Cursor cursor = null;
		try {
			// Calendar.MONTH counts from 0, so one is added to fit the 1 to 12 range of %m.
			cursor = this.db.rawQuery(sql, new String[] { calendar.get(Calendar.YEAR) + "",
					(calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DAY_OF_MONTH) + "" });
			while (cursor.moveToNext()) {
				PPGData = new PPGData();
				// Columns are looked up by name, which works because select * returns every column
				// of the table.
				PPGData.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				PPGData.setHrv(cursor.getInt(cursor.getColumnIndex(HRV)));
				PPGData.setFatigue(cursor.getInt(cursor.getColumnIndex(FATIGUE)));
				PPGData.setVa(cursor.getInt(cursor.getColumnIndex(VA)));
				PPGData.setFile(cursor.getString(cursor.getColumnIndex(FILE)));
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				// The row's _time is parsed into a new Calendar, so the returned object does not
				// share the caller's calendar.
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
				PPGDataList.add(PPGData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null)
				cursor.close();
		}
		return PPGDataList;
	}

	/**
	 * Looks for a record in the same minute as the given calendar. Seconds are ignored, so
	 * 10:15:02 and 10:15:59 match the same row. Returns null when no row matches.
	 */
	public PPGData getPPGDataOnSpecificMinutes(Calendar calendar) {
		String sql = "select * from " + TABLE1 + " where cast(strftime('%Y'," + TIME + ") as Integer)" + " = ?  "
				+ "and cast(strftime('%m'," + TIME + ") as Integer) = ?" + " and cast(strftime('%d'," + TIME
				+ ")   as integer) = ?" + " and cast(strftime('%H'," + TIME + ") as integer) =?" + " and "
				+ "cast(strftime('%M'," + TIME + ") as integer) = ?";
		Cursor cursor = null;
		PPGData PPGData = null;
		try {
			cursor = this.db.rawQuery(sql,
					new String[] { calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "",
							calendar.get(Calendar.DAY_OF_MONTH) + "", calendar.get(Calendar.HOUR_OF_DAY) + "",
							calendar.get(Calendar.MINUTE) + "" });
			// Only the first matching row is read; if several rows share the minute, which one
			// comes first is not fixed, because the query has no order clause.
			if (cursor.moveToNext()) {
				PPGData = new PPGData();
				PPGData.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				PPGData.setHrv(cursor.getInt(cursor.getColumnIndex(HRV)));
				PPGData.setFatigue(cursor.getInt(cursor.getColumnIndex(FATIGUE)));
				PPGData.setVa(cursor.getInt(cursor.getColumnIndex(VA)));
				PPGData.setFile(cursor.getString(cursor.getColumnIndex(FILE)));
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return PPGData;
	}

	/**
	 * Returns the record whose _id equals id, or null when there is none or reading it fails.
	 */
	public PPGData getPPGDataById(int id) {
		String sql = "select * from " + TABLE1 + " where _id =?";
		Cursor cursor = null;
		PPGData PPGData = null;
		try {
			// _id is the autoincrement key, so at most one row can match.
			cursor = this.db.rawQuery(sql, new String[] { id + "" });
			if (cursor.moveToNext()) {
				PPGData = new PPGData();
				PPGData.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				PPGData.setHrv(cursor.getInt(cursor.getColumnIndex(HRV)));
				PPGData.setFatigue(cursor.getInt(cursor.getColumnIndex(FATIGUE)));
				PPGData.setVa(cursor.getInt(cursor.getColumnIndex(VA)));
				PPGData.setFile(cursor.getString(cursor.getColumnIndex(FILE)));
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return PPGData;
	}

	/**
	 * Through this method at most one row is written per minute. An existing row with hrv 0 is
	 * overwritten, an existing row with a nonzero hrv blocks the write, and otherwise a new row is
	 * inserted.
	 */
	public boolean addPPGData(PPGData PPGData) {
		PPGData tempPPG = getPPGDataOnSpecificMinutes(PPGData.getTime());
		// first value which is allowed to add in db is hrv value therefore now
		// following condition checks for hrv not for hr or other thing.
		if (tempPPG != null && tempPPG.getHrv() == 0) {
			// The id copied from the stored row is what updatePPGData uses in its where clause;
			// without it the update would target whatever id the incoming object carries.
			PPGData.setId(tempPPG.getId());
			// The update rewrites hrv, fatigue, va, both pressures and hr, but leaves the stored
			// row's _time, _file and _deviceType unchanged.
			return updatePPGData(PPGData);
		} else if (tempPPG != null && tempPPG.getHrv() != 0) {
			return false;
		}

		String sql = "insert into " + TABLE1 + "(" + TIME + "," + HRV + "," + FATIGUE + "," + VA + "," + FILE + ","
				+ BP_LOW + "," + BP_HIGH + "," + HR + "," + DEVICE_TYPE + ")"
				+ " values(?,?,?,?,?,?,?,?,?)";

		try {
			// The time is written through Util.FormDateTimeString, while the read methods parse it
			// with date_formater, so the two formats have to stay in step for reads to succeed.
			this.db.execSQL(sql, new Object[] { Util.FormDateTimeString(PPGData.getTime()), PPGData.getHrv(),
					PPGData.getFatigue(), PPGData.getVa(), PPGData.getFile(), PPGData.getBp_low(), PPGData.getBp_high(),
					PPGData.getHr(), PPGData.getDeviceType() });
			return false;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;
	}

	/**
	 * Updates the row whose _id equals the object's id; if no row has that id, nothing changes and
	 * SQLite raises no error.
	 */
	public boolean updatePPGData(PPGData PPGData) {
		String sql = "update " + TABLE1 + " set " + HRV + " =?," + FATIGUE + " =? ," + VA + " =?," + BP_LOW + " =?,"
				+ BP_HIGH + "=?," + HR + " =? where " + ID + "=?";
		try {
			this.db.execSQL(sql, new Object[] { PPGData.getHrv(), PPGData.getFatigue(), PPGData.getVa(),
					PPGData.getBp_low(), PPGData.getBp_high(), PPGData.getHr(), PPGData.getId() });
			return false;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;
	}

	/**
	 * Same day filter as getPPGDataOnSpecificDay, applied to HrAndBp rows. The returned objects
	 * carry no id, so they cannot serve as input for updateHrAndBp.
	 */
	public List<HrAndBp> getHrAndBpOnSpecificDay(Calendar calendar) {
		String sql = "select * from " + TABLE2 + " where cast(strftime('%Y'," + TIME + ") as Integer)" + " = ?  "
				+ "and cast(strftime('%m'," + TIME + ") as Integer) = ? and" + " cast(strftime('%d'," + TIME
				+ ") as integer) = ? order by " + TIME + " asc";
		ArrayList<HrAndBp> PPGDataList = new ArrayList<>();
		HrAndBp PPGData;
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery(sql, new String[] { calendar.get(Calendar.YEAR) + "",
					(calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DAY_OF_MONTH) + "" });
			while (cursor.moveToNext()) {
				PPGData = new HrAndBp();
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
				PPGDataList.add(PPGData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return PPGDataList;
	}

	/**
	 * Both bounds are inclusive and compared by calendar date, ignoring the time of day in either
	 * Calendar. For 30 January to 2 February 2021 the arguments are "2021-01-30" and "2021-02-02".
	 * A row at "2021-02-02 23:10:00" has date() "2021-02-02", so it is included.
	 */
	public List<HrAndBp> getHrAndBpBetweenDate(Calendar startTime, Calendar endTime) {
		// compare whole dates so that ranges spanning months or years work
		String sql = "select * from " + TABLE2 + " where date(" + TIME + ") >= ? and date(" + TIME
				+ ") <= ? order by " + TIME + " asc";
		ArrayList<HrAndBp> PPGDataList = new ArrayList<>();
		HrAndBp PPGData;
		Cursor cursor = null;
		try {
			// Zero padding is needed because date() yields text such as 2021-02-02 and the bounds
			// are compared as text; Locale.US keeps the digits ASCII.
			cursor = this.db.rawQuery(sql, new String[] {
					String.format(Locale.US, "%04d-%02d-%02d", startTime.get(Calendar.YEAR),
							startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH)),
					String.format(Locale.US, "%04d-%02d-%02d", endTime.get(Calendar.YEAR),
							endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH)) });
			while (cursor.moveToNext()) {
				PPGData = new HrAndBp();
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
				PPGDataList.add(PPGData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return PPGDataList;
	}

	/**
	 * Gives one entry per day of the given year that has readings. Each entry holds only the
	 * latest timestamp of that day; its other fields are left unset.
	 */
	public List<HrAndBp> getHrAndBpGroupByYearDay(int year) {
		// Grouping by the day text collects each day's rows, and MAX picks the largest _time; with
		// this fixed-width pattern the largest text is also the latest time.
		String sql = "select MAX(" + TIME + ") from " + TABLE2 + " where cast(strftime('%Y'," + TIME
				+ ") as INTEGER) = ? group by strftime('%Y-%m-%d'," + TIME + ")";
		Cursor cursor = this.db.rawQuery(sql, new String[] { year + "" });
		List<HrAndBp> dataList = new ArrayList<HrAndBp>();
		while (cursor.moveToNext()) {
			HrAndBp data = new HrAndBp();
			Date date = null;
			try {
				// Column 0 is the MAX expression, the only column selected.
				date = date_formater.parse(cursor.getString(0));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar_temp = Calendar.getInstance();
			calendar_temp.setTime(date);
			data.setTime(calendar_temp);

			dataList.add(data);
		}

		return dataList;

	}

	/**
	 * When a row already exists in the same minute, only its heart rate is replaced by the
	 * incoming value, and its pressures and device type stay as they were. Otherwise a new row
	 * with all five values is inserted.
	 */
	public boolean addHrAndBp(HrAndBp PPGData) {
		// The lookup returns the row with its id set, which updateHrAndBp needs, since it matches
		// on id.
		HrAndBp tempPPG = getHrAndBpOnSpecificMinute(PPGData.getTime());
		if (tempPPG != null) {
			tempPPG.setHr(PPGData.getHr());
			updateHrAndBp(tempPPG);
			return true;
		}

		String sql = "insert into " + TABLE2 + "(" + TIME + "," + BP_LOW + "," + BP_HIGH + "," + HR + ","
				+ DEVICE_TYPE + ") values(?,?,?,?,?)";

		try {
			this.db.execSQL(sql, new Object[] { Util.FormDateTimeString(PPGData.getTime()), PPGData.getBp_low(),
					PPGData.getBp_high(), PPGData.getHr(), PPGData.getDeviceType() });
			return false;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;
	}

	/**
	 * Minute-level lookup like getPPGDataOnSpecificMinutes; unlike the day and range queries on
	 * this table, it also sets the id.
	 */
	public HrAndBp getHrAndBpOnSpecificMinute(Calendar calendar) {
		String sql = "select * from " + TABLE2 + " where cast(strftime('%Y'," + TIME + ") as Integer)" + " = ?  "
				+ "and cast(strftime('%m'," + TIME + ") as Integer) = ?" + " and cast(strftime('%d'," + TIME
				+ ") as integer) = ?" + " and cast(strftime('%H'," + TIME + ") as integer) =?" + " and "
				+ "cast(strftime('%M'," + TIME + ") as integer) = ? ";
		Cursor cursor = null;
		HrAndBp PPGData = null;
		try {
			cursor = this.db.rawQuery(sql,
					new String[] { calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "",
							calendar.get(Calendar.DAY_OF_MONTH) + "", calendar.get(Calendar.HOUR_OF_DAY) + "",
							calendar.get(Calendar.MINUTE) + "" });

			if (cursor.moveToNext()) {
				PPGData = new HrAndBp();
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				PPGData.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return PPGData;
	}

	/**
	 * Writes only the hr column of the row matching the object's id.
	 */
	public void updateHrAndBp(HrAndBp hrAndBp) {
		String sql = "update " + TABLE2 + " set " + HR + "=? where " + ID + "=?";
		this.db.execSQL(sql, new Object[] { hrAndBp.getHr(), hrAndBp.getId() });
	}

	/**
	 * Removes every row of the HrAndBp table.
	 */
	public void deleteHrAndBp() {
		String sql = "delete from " + TABLE2;
		this.db.execSQL(sql);
	}

	/**
	 * Same per-day latest-timestamp query as getHrAndBpGroupByYearDay, run on the PPGData table.
	 */
	public List<PPGData> getPPGDatasGroupByYearDay(int year) {
		String sql = "select MAX(" + TIME + ") from " + TABLE1 + " where cast(strftime('%Y'," + TIME
				+ ") as INTEGER) = ? group by strftime('%Y-%m-%d'," + TIME + ")";
		Cursor cursor = this.db.rawQuery(sql, new String[] { year + "" });
		List<PPGData> dataList = new ArrayList<PPGData>();
		while (cursor.moveToNext()) {
			PPGData data = new PPGData();
			Date date = null;
			try {
				date = date_formater.parse(cursor.getString(0));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar_temp = Calendar.getInstance();
			calendar_temp.setTime(date);
			data.setTime(calendar_temp);

			dataList.add(data);
		}

		return dataList;

	}

	/**
	 * Reads every row of the PPGData table, with no filter and no ordering clause.
	 */
	public List<PPGData> getPPGDatas(Calendar calendar) {
		String sql = "select * from " + TABLE1;

		ArrayList<PPGData> PPGDataList = new ArrayList<>();
		PPGData PPGData;
		Cursor cursor = null;
		try {
			// An empty argument array is passed because the statement has no placeholders.
			cursor = this.db.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				PPGData = new PPGData();
				PPGData.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				PPGData.setHrv(cursor.getInt(cursor.getColumnIndex(HRV)));
				PPGData.setFatigue(cursor.getInt(cursor.getColumnIndex(FATIGUE)));
				PPGData.setVa(cursor.getInt(cursor.getColumnIndex(VA)));
				PPGData.setFile(cursor.getString(cursor.getColumnIndex(FILE)));
				PPGData.setBp_low(cursor.getInt(cursor.getColumnIndex(BP_LOW)));
				PPGData.setBp_high(cursor.getInt(cursor.getColumnIndex(BP_HIGH)));
				PPGData.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				PPGData.setDeviceType(cursor.getString(cursor.getColumnIndex(DEVICE_TYPE)));
				Date date = date_formater.parse(cursor.getString(cursor.getColumnIndex(TIME)));
				Calendar calendar_temp = Calendar.getInstance();
				calendar_temp.setTime(date);
				PPGData.setTime(calendar_temp);
				PPGDataList.add(PPGData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return PPGDataList;
	}

	/**
	 * Removes every measurement record and returns true once the statement has run; an SQL failure
	 * propagates as an exception instead.
	 */
	public boolean deletePPGDatas() {
		String sql = "delete from " + TABLE1;
		this.db.execSQL(sql);
		return true;
	}

	/**
	 * The argument must be a month number from 1 to 12, not a Calendar.MONTH value. It matches
	 * that month in any year, with no ordering clause, so for 3 the result holds tracks from both
	 * March 2020 and March 2021.
	 */
	public List<GPSTrack> getGPSTrackOnSpecificMonth(int month) {
		String sql = "select * from " + TABLE3 + " where cast( strftime('%m'," + TIME + ") as INTEGER) =?";

		ArrayList<GPSTrack> tracks = new ArrayList<>();
		GPSTrack track;
		Cursor cursor = null;

		try {
			cursor = this.db.rawQuery(sql, new String[] { month + "" });
			while (cursor.moveToNext()) {
				track = new GPSTrack();
				track.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				// Track times are parsed through Util.analyzeDateString, not date_formater.
				track.setTime(
						Util.analyzeDateString(cursor.getString(cursor.getColumnIndex(TIME))));
				track.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				track.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
				track.setDistance(cursor.getInt(cursor.getColumnIndex(DISTANCE)));
				track.setSpeed(cursor.getInt(cursor.getColumnIndex(SPEED)));
				track.setStep(cursor.getInt(cursor.getColumnIndex(STEP)));
				track.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
				tracks.add(track);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return tracks;

	}

	/**
	 * Reads every track row; rawQuery accepts null when the statement has no arguments.
	 */
	public List<GPSTrack> getGPSTracks() {
		String sql = "select * from " + TABLE3;

		ArrayList<GPSTrack> tracks = new ArrayList<>();
		GPSTrack track;
		Cursor cursor = null;

		try {
			cursor = this.db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				track = new GPSTrack();
				track.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				track.setTime(
						Util.analyzeDateString(cursor.getString(cursor.getColumnIndex(TIME))));
				track.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				track.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
				track.setDistance(cursor.getInt(cursor.getColumnIndex(DISTANCE)));
				track.setSpeed(cursor.getInt(cursor.getColumnIndex(SPEED)));
				track.setStep(cursor.getInt(cursor.getColumnIndex(STEP)));
				track.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
				tracks.add(track);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return tracks;

	}

	/**
	 * Same day filter as the PPG queries, but the arguments go in month, year, day order to match
	 * the placeholders.
	 */
	public List<GPSTrack> getGPSTrackOnSpecificByDay(Calendar byDate) {
		String sql = "select * from " + TABLE3 + " where cast( strftime('%m'," + TIME
				+ ") as INTEGER) =? and cast( strftime('%Y'," + TIME + ") as INTEGER) =? and cast( strftime('%d',"
				+ TIME + ") as INTEGER) =?";

		ArrayList<GPSTrack> tracks = new ArrayList<>();
		GPSTrack track;
		Cursor cursor = null;

		try {
			cursor = this.db.rawQuery(sql, new String[] { (byDate.get(Calendar.MONTH) + 1) + "",
					byDate.get(Calendar.YEAR) + "", byDate.get(Calendar.DAY_OF_MONTH) + "" });
			while (cursor.moveToNext()) {
				track = new GPSTrack();
				track.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				track.setTime(
						Util.analyzeDateString(cursor.getString(cursor.getColumnIndex(TIME))));
				track.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				track.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
				track.setDistance(cursor.getInt(cursor.getColumnIndex(DISTANCE)));
				track.setSpeed(cursor.getInt(cursor.getColumnIndex(SPEED)));
				track.setStep(cursor.getInt(cursor.getColumnIndex(STEP)));
				track.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
				tracks.add(track);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return tracks;
	}

	/**
	 * Inserts the summary row, then reads back the row with the highest _id. With autoincrement
	 * that is the row just inserted, which gives the caller the id that detail points use.
	 */
	public GPSTrack addGPSTrack(GPSTrack track) {
		String sql = "insert into " + TABLE3 + "(" + TIME + "," + STEP + "," + SPEED + "," + CALORIES + "," + HR + ","
				+ DISTANCE + "," + DURATION + ") values(?,?,?,?,?,?,?)";

		try {
			this.db.execSQL(sql, new Object[] { Util.FormDateTimeString(track.getTime()), track.getStep(),
					track.getSpeed(), track.getCalories(), track.getHr(), track.getDistance(), track.getDuration() });
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		// limit 0,1 skips no rows and takes one, so with descending order only the newest track is
		// read.
		String get_sql = " select * from " + TABLE3 + " order by " + ID + " desc limit 0,1";
		Cursor cursor = null;
		GPSTrack added_track = null;
		try {
			cursor = this.db.rawQuery(get_sql, new String[] {});

			while (cursor.moveToNext()) {
				added_track = new GPSTrack();
				added_track.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				added_track.setTime(Util
						.analyzeDateString(cursor.getString(cursor.getColumnIndex(TIME))));
				added_track.setHr(cursor.getInt(cursor.getColumnIndex(HR)));
				added_track.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
				added_track.setDistance(cursor.getInt(cursor.getColumnIndex(DISTANCE)));
				added_track.setSpeed(cursor.getInt(cursor.getColumnIndex(SPEED)));
				added_track.setStep(cursor.getInt(cursor.getColumnIndex(STEP)));
				added_track.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return added_track;

	}

	/**
	 * Rewrites the summary columns of the row with the track's id; _time is not changed.
	 */
	public boolean updateGPSTrack(GPSTrack track) {
		String sql = "update " + TABLE3 + " set " + STEP + " = ? ," + SPEED + " = ? ," + CALORIES + " = ? ," + HR
				+ " = ? ," + DISTANCE + " = ? ," + DURATION + " =? " + " where " + ID + " = ?";

		try {
			this.db.execSQL(sql, new Object[] { track.getStep(), track.getSpeed(), track.getCalories(), track.getHr(),
					track.getDistance(), track.getDuration(), track.getId() });
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return false;

	}

	/**
	 * Removes only the summary row; its points in GPSTrackDetail stay until deleteGPSTrackDetail
	 * is called with the same id. Any SQL error is discarded without being logged.
	 */
	public boolean deleteGpsTrack(int id) {
		String sql = "delete from " + TABLE3 + " where " + ID + "=?";
		try {
			this.db.execSQL(sql, new Object[] { id });
		} catch (Exception exp) {

		}
		return false;
	}

	/**
	 * Returns the points of one track in _index order, which is insertion order because _index is
	 * autoincremented; an unknown id gives an empty list.
	 */
	public List<GPSTrackDetail> getGPSTrackDetailById(int id) {
		String sql = "select * from " + TABLE4 + " where " + ID + "=? order by " + INDEX + " asc";

		ArrayList<GPSTrackDetail> tracks_detail = new ArrayList<>();
		GPSTrackDetail data;
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery(sql, new String[] { id + "" });
			while (cursor.moveToNext()) {
				data = new GPSTrackDetail();
				data.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				data.setIndex(cursor.getLong(cursor.getColumnIndex(INDEX)));
				data.setLatitude(cursor.getDouble(cursor.getColumnIndex(LATITUDE)));
				data.setLongitude(cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
				data.setIsStart(cursor.getInt(cursor.getColumnIndex(IS_START)));
				tracks_detail.add(data);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return tracks_detail;

	}

	/**
	 * _index is left out of the insert, so SQLite assigns the next value and the points keep the
	 * order in which they were added; the point is tied to its track through getId.
	 */
	public boolean addGPSTrackDetail(GPSTrackDetail trackDetail) {
		String sql = "insert into " + TABLE4 + "(" + ID + "," + LONGITUDE + "," + LATITUDE + "," + IS_START
				+ ") values(?,?,?,?)";

		try {
			this.db.execSQL(sql, new Object[] { trackDetail.getId(), trackDetail.getLongitude(),
					trackDetail.getLatitude(), trackDetail.getIsStart() });
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;

	}

	/**
	 * Removes every point carrying this track id, found through the index on _id; as with
	 * deleteGpsTrack, errors are discarded.
	 */
	public boolean deleteGPSTrackDetail(int id) {
		String sql = "delete from " + TABLE4 + " where " + ID + "=?";
		try {
			this.db.execSQL(sql, new Object[] { id });
		} catch (Exception exp) {

		}
		return false;
	}

	/**
	 * Clears all track summaries; their points are cleared separately by deleteGpsTrackDetails.
	 */
	public boolean deleteGpsTracks() {
		String sql = "delete from " + TABLE3;
		this.db.execSQL(sql);
		return true;
	}

	/**
	 * Clears every point row of every track.
	 */
	public boolean deleteGpsTrackDetails() {
		String sql = "delete from " + TABLE4;
		this.db.execSQL(sql);
		return true;
	}
}
