package com.zallelin.nologin.ppg.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers of the PPG screens: BCD bytes of the band, hex dumps for the logs, zero padding and the
 * date formats of the database and the uploads.
 */
public class Util {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * One BCD byte to its decimal value: 0x45 gives 45, 0x09 gives 9. Each nibble is one digit.
	 */
	public static int ConvertBCD2Decimal(byte bcd) {
		return ((bcd >> 4) & 0x0f) * 10 + (bcd & 0x0f);
	}

	/**
	 * The bytes as two-digit upper-case hex separated by spaces, e.g. {0x01, (byte) 0xAB} gives
	 * "01 AB". An empty array gives "".
	 */
	public static String Show20Hexes(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format(Locale.US, "%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Values below 10 get a leading "0": 7 gives "07", 12 stays "12".
	 */
	public static String concateZero(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/**
	 * The time as "yyyy-MM-dd HH:mm:ss", the text of the _time columns and of the uploads.
	 */
	public static String FormDateTimeString(Calendar calendar) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(calendar.getTime());
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" text back into a Calendar. Text that does not parse gives the
	 * current time.
	 */
	public static Calendar analyzeDateString(String text) {
		return parse(DATE_TIME_FORMAT, text);
	}

	/**
	 * Reads a "yyyy-MM-dd" text into a Calendar at midnight of that day. Text that does not parse
	 * gives the current time.
	 */
	public static Calendar analyzeDateString2(String text) {
		return parse(DATE_FORMAT, text);
	}

	private static Calendar parse(String format, String text) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(text));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
}
