/*
 * Robolectric tests that give the helpers in Tools, Util, CycleList and SqlUtils fixed inputs and
 * compare them with hand-worked results. The last test builds an in-memory table without the
 * rateIndex column and rebuilds it with SqlUtils' four statements. It then writes a row through
 * DbHelper and reads it back with EcgDao.
 */
package com.zallelin.nologin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.db.DbHelper;
import com.zallelin.nologin.db.EcgDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.ppg.utils.CycleList;
import com.zallelin.nologin.ppg.utils.Util;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the frames, the records and the charts rest on: BCD, the date texts, durations, week days, the wave buffer. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void bcdGoesBothWays() {
        // Each decimal digit goes into its own nibble, so "45" becomes 0x45.
        assertEquals(0x45, Tools.getBcd("45"));
        assertEquals(0x08, Tools.getBcd("08"));
        // The reverse takes the high nibble times ten plus the low nibble: 0x45 gives 4*10+5 = 45.
        assertEquals(45, Util.ConvertBCD2Decimal((byte) 0x45));
        assertEquals(99, Util.ConvertBCD2Decimal((byte) 0x99));
        assertEquals("01 AB", Util.Show20Hexes(new byte[] {0x01, (byte) 0xAB}));
    }

    @Test
    public void dateTextsRoundTrip() {
        Calendar c = Calendar.getInstance();
        // getInstance() keeps the current milliseconds, but the text format stops at seconds, so
        // they do not affect the asserts.
        c.set(2026, Calendar.MARCH, 7, 9, 5, 3);
        assertEquals("2026-03-07 09:05:03", Util.FormDateTimeString(c));
        assertEquals("2026-03-07 09:05:03", Util.FormDateTimeString(Util.analyzeDateString("2026-03-07 09:05:03")));
        // A date-only text parses to that day at hour 0.
        Calendar day = Util.analyzeDateString2("2026-03-07");
        assertEquals(7, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
        assertEquals("07", Util.concateZero(7));
        assertEquals("12", Util.concateZero(12));
    }

    @Test
    public void durationsAndPickerTimes() {
        // 5400 s is 1 h 30 min. Leftover seconds are dropped, so 59 s shows as "00:00", and hours
        // are not wrapped at 24: 90000 s is "25:00".
        assertEquals("01:30", Tools.sec2Time(5400));
        assertEquals("00:00", Tools.sec2Time(59));
        assertEquals("25:00", Tools.sec2Time(90000));
        assertEquals("08:05", Tools.getPickerTime(8, 5));
    }

    @Test
    public void weekTextListsTheChosenDaysInOrder() {
        String[] weeks = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        // The space-separated indexes 2, 0, 1 come out in week order, Sun Mon Tue, and an empty
        // selection gives empty text.
        assertEquals("Sun Mon Tue", Tools.getWeekText("2 0 1", weeks).toString());
        assertEquals("", Tools.getWeekText("", weeks).toString());
    }

    @Test
    public void ringBufferKeepsTheNewestSamplesOldestFirst() {
        // A three-slot ring buffer starts zero-filled. After 1 to 4 are added, the 1 has been
        // overwritten, and get(0) and getArray() start from the oldest value kept.
        CycleList list = new CycleList(3);
        assertArrayEquals(new short[] {0, 0, 0}, list.getArray());
        for (short s = 1; s <= 4; s++) {
            list.add(s);
        }
        assertArrayEquals(new short[] {2, 3, 4}, list.getArray());
        assertEquals((short) 2, list.get(0));
        assertEquals(3, list.size());
    }

    @Test
    public void recordsKeepTheirColumnsThroughTheRebuildAndEcgRowsAreFound() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Removing the rateIndex column from the current create statement gives the older table.
        // The insert's ten values match its columns, with calorie last.
        db.execSQL(SqlUtils.createTableSql().replace(SqlUtils.rateIndex + " INTEGER,", "")); // a table from before rateIndex
        db.execSQL("insert into " + SqlUtils.tableName + " values (?,?,?,?,?,?,?,?,?,?)",
                new Object[] {"A", 100, 1, 0.5, "2026-03-07", 0, 0, "08:00", 0, 5.5});
        // The four statements run in this order. The check below reads the rebuilt table: calorie
        // keeps 5.5 and the new rateIndex column is null.
        for (String sql : new String[] {SqlUtils.getTempTable(), SqlUtils.createTableSql(), SqlUtils.copyData(), SqlUtils.deleteTempTable()}) {
            db.execSQL(sql);
        }
        Cursor row = db.rawQuery("select calorie, rateIndex from " + SqlUtils.tableName, null);
        assertTrue(row.moveToFirst());
        assertEquals(5.5, row.getDouble(0), 0);
        assertTrue(row.isNull(1));

        ContentValues slot = new ContentValues();
        slot.put("address", "A");
        slot.put("date", "2026-03-07");
        slot.put("time", "08:00");
        // This row goes into the app's own database, not the in-memory one, and has only the
        // address, date and time set.
        new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(SqlUtils.tableName, null, slot);
        List<SportData> found = new EcgDao(RuntimeEnvironment.getApplication()).findData("A", "2026-03-07");
        assertEquals(1, found.size());
        assertEquals("08:00", found.get(0).getTime_bucket());
    }
}
