/*
 * Holds table and column names for step, sleep, detail, heart-rate and alarm-clock data, and
 * builds the SQL text that creates and migrates those tables. The methods only return strings, and
 * a caller runs them against the database. The rateIndex column can be added to the main table in
 * place with upgradeSleep, or the table can be rebuilt. To rebuild, run getTempTable, then
 * createTableSql, then copyData, then deleteTempTable. That order is required because
 * createTableSql uses IF NOT EXISTS and would create nothing while the old table still carries the
 * main table's name.
 */
package com.zallelin.nologin.utils;

public class SqlUtils {
	
	public static final String tableName = "youhoung_shouhuan";
	public static final String detailTableName = "youhoung_shouhuan_detail";
	public static final String heartTableName = "youhoung_shouhuan_heart";
	
	public static final String tempTableName = "youhoung_shouhuan_temp";
	public static final String Device_Mac = "address";
	public static final String STEPS = "steps";
	public static final String sportTime = "sportTime";
	public static final String deepSleep = "deepSleep";
	public static final String lightSleep = "lightSleep";
	public static final String DATA_TYPE = "data_type";
	public static final String DISTANCE = "distance";
	public static final String CALORIE = "calorie";
	/**
	 * TIME_BUCKET and Time both name a column "time", one in the data tables and one in the clock
	 * table.
	 */
	public static final String TIME_BUCKET = "time";
	public static final String DATE = "date";
	public static final String RUN_STEPS = "run_steps";
	/**
	 * SleepQulite and rateIndex are the same column name, so the main table's sleep-quality column
	 * is the one that upgradeSleep adds.
	 */
	public static final String SleepQulite = "rateIndex";
	public static final String rateIndex = "rateIndex";
	public static final String rate1 = "rate1";
	public static final String rate2 = "rate2";
	public static final String rate3 = "rate3";
	public static final String rate4 = "rate4";
	public static final String rate5 = "rate5";
	public static final String rate6 = "rate6";
	public static final String rate7 = "rate7";
	public static final String rate8 = "rate8";
	public static final String rate9 = "rate9";
	public static final String rate10 = "rate10";
	public static final String rate11= "rate11";
	public static final String rate12 = "rate12";

	public static final String KEY_CLOCK_TYPE = "CLOCK_TYPE";
	
	/**
	 * These clock names are not final, so assigning one changes the SQL that every later call
	 * builds.
	 */
	public static String tableClock = "jstylehealth_clock";
	public static String Time = "time";
	public static String Day = "day";
	public static String Flag = "flag";
	public static String Type = "type";
	public static String BPM = "BPM";
	/**
	 * Yields "ALTER TABLE youhoung_shouhuan ADD COLUMN rateIndex INTEGER". SQLite rejects it with
	 * a duplicate-column error if the table already has rateIndex.
	 */
	public static String upgradeSleep(){
		return "ALTER TABLE " + tableName + " ADD COLUMN " + rateIndex + " INTEGER";
	}
	
	public static String createTableSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE  IF NOT EXISTS ").append(tableName).append('(');
		sql.append(Device_Mac).append(" TEXT,");
		sql.append(STEPS).append(" INTEGER,");
		sql.append(DATA_TYPE).append(" INTEGER,");
		sql.append(DISTANCE).append(" REAL,");
		sql.append(DATE).append(" TEXT,");
		sql.append(deepSleep).append(" INTEGER,");
		sql.append(lightSleep).append(" INTEGER,");
		sql.append(TIME_BUCKET).append(" TEXT,");
		sql.append(RUN_STEPS).append(" INTEGER,");
		sql.append(SleepQulite).append(" INTEGER,");
		sql.append(CALORIE).append(" REAL);");
		return sql.toString();
	}
	/**
	 * For time "08:00" and week "1" this yields "insert into jstylehealth_clock(flag ,time ,day ,
	 * CLOCK_TYPE ) values ( 0,'08:00','1',0)". Flag and type always start at 0, and _id is filled
	 * in by AUTOINCREMENT.
	 */
	public static String getInitString(String time,String week){
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ").append(tableClock).append('(');
		sql.append(Flag).append(" ,");
		sql.append(Time).append(" ,");
		sql.append(Day).append(" , ");
		sql.append(KEY_CLOCK_TYPE).append(" )");
		sql.append(String.format(" values ( 0,'%s','%s',0)", time,week));
		return sql.toString();
		
	}
	public static String getCreatClockTable(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE  IF NOT EXISTS ").append(tableClock).append('(');
		// The autoincrement key tells apart clock rows whose time and day are the same.
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append(Flag).append(" INTEGER,");
		sql.append(KEY_CLOCK_TYPE).append(" INTEGER,");
		sql.append(Time).append(" TEXT,");
		sql.append(Day).append(" TEXT);");

		return sql.toString();
	}
	
	public static String getTempTable() {
		StringBuffer sql = new StringBuffer();
		
		// Must run before createTableSql, so that the new table can take the freed name.
		sql.append("alter table ").append(tableName).append(" rename to ")
				.append(tempTableName);
		
		return sql.toString();
	}
	
	public static String copyData() {
		StringBuffer sql = new StringBuffer();
		
		// The columns are named, so the older table's columns land in theirs; rateIndex, which it
		// lacks, stays NULL.
		String columns = Device_Mac + "," + STEPS + "," + DATA_TYPE + "," + DISTANCE + "," + DATE + ","
				+ deepSleep + "," + lightSleep + "," + TIME_BUCKET + "," + RUN_STEPS + "," + CALORIE;
		// Produces "insert into youhoung_shouhuan(address,steps,...,calorie) select
		// address,steps,...,calorie from youhoung_shouhuan_temp".
		sql.append("insert into ").append(tableName).append('(').append(columns).append(") select ")
				.append(columns).append(" from ").append(tempTableName);
		return sql.toString();
	}
	
	public static String deleteTempTable() {
		StringBuffer sql = new StringBuffer();
		
		// Run this only after copyData has succeeded, since dropping the table earlier loses its
		// rows.
		sql.append("drop table ").append(tempTableName);
		
		return sql.toString();
	}
	
	public static String createDetailTable(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE  IF NOT EXISTS ").append(detailTableName).append('(');
		sql.append(Device_Mac).append(" TEXT,");
		sql.append(DATE).append(" TEXT,");
		sql.append(STEPS).append(" INTEGER,");
		// Distance is INTEGER here, while the main table stores it as REAL.
		sql.append(DISTANCE).append(" INTEGER,");
		sql.append(sportTime).append(" INTEGER,");
		sql.append(CALORIE).append(" REAL);");
		return sql.toString();
	}

	public static String getHeartTableSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE  IF NOT EXISTS ").append(heartTableName).append('(');
		sql.append(Device_Mac).append(" TEXT,");
		sql.append(DATE).append(" TEXT,");
		sql.append(TIME_BUCKET).append(" TEXT,");
		// rateIndex is TEXT in this table but INTEGER in the main table.
		sql.append(rateIndex).append(" TEXT,");
		sql.append(rate1).append(" INTEGER,");
		sql.append(rate2).append(" INTEGER,");
		sql.append(rate3).append(" INTEGER,");
		sql.append(rate4).append(" INTEGER,");
		sql.append(rate5).append(" INTEGER,");
		sql.append(rate6).append(" INTEGER,");
		sql.append(rate7).append(" INTEGER,");
		sql.append(rate8).append(" INTEGER,");
		sql.append(rate9).append(" INTEGER,");
		sql.append(rate10).append(" INTEGER,");
		sql.append(rate11).append(" INTEGER,");
		sql.append(rate12).append(" INTEGER);");
		return sql.toString();
	}
	

}
