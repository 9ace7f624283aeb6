package com.zallelin.nologin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zallelin.nologin.entity.SportData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the band screens: BCD and text bytes for the frames, the call and SMS
 * notification frame, names from the scan record, and display texts.
 */
public class Tools {

	/** Set while ChoseDeviceActivity is open; the home screen then ignores the band's packets. */
	public static boolean isChoice = false;
	/** Set while a child view is being touched, so VerticalOnlyScrollView keeps out of the way. */
	public static boolean NeedMove = false;
	/** Set when the connection state changed and the screen still has to react to it. */
	public static boolean isChanged = false;

	public static final int requestCode_setplan = 100;

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset US_ASCII = Charset.forName("US-ASCII");

	/**
	 * The BCD value of a two-digit number, as SendData.getBcd: "45" gives 0x45 (69), "08" gives
	 * 0x08. Callers cast the result to byte. Text that is not a hex number throws
	 * NumberFormatException.
	 */
	public static int getBcd(String str) {
		return SendData.getBcd(str);
	}

	/**
	 * The local name in a BLE scan record: the first AD structure of type 0x09 (complete name) or
	 * 0x08 (shortened name), decoded as UTF-8. Null when the record has no name.
	 */
	public static String decodeDeviceName(byte[] scanRecord) {
		int i = 0;
		while (i < scanRecord.length) {
			int length = scanRecord[i] & 0xff;
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == 0x09 || type == 0x08) {
				return new String(scanRecord, i + 2, length - 1, UTF_8);
			}
			i += length + 1;
		}
		return null;
	}

	/**
	 * The model number in a device name, used as the type key of the firmware server: the first
	 * run of four digits, e.g. "J1751-A" gives "1751". "" when the name is null or has none.
	 */
	public static String getVersionByName(String name) {
		if (name == null) {
			return "";
		}
		Matcher matcher = Pattern.compile("\\d{4}").matcher(name);
		return matcher.find() ? matcher.group() : "";
	}

	/**
	 * The week-day names of a day list such as "0 1 2" or "135": each digit i from 0 up to
	 * weeks.length - 1 found in the list adds weeks[i], in index order, separated by one space.
	 * Other characters are ignored.
	 */
	public static CharSequence getWeekText(String day, String[] weeks) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < weeks.length; i++) {
			if (day.contains(String.valueOf(i))) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(weeks[i]);
			}
		}
		return text.toString();
	}

	/**
	 * "HH:mm" with both fields zero-padded: 8, 5 gives "08:05".
	 */
	public static String getPickerTime(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/**
	 * A duration in seconds as "HH:mm": 5400 gives "01:30", 0 gives "00:00". Seconds below a full
	 * minute are dropped; hours are not limited to 24.
	 */
	public static String sec2Time(int seconds) {
		int minutes = seconds / 60;
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * The value rounded half-up to scale decimals, from its decimal text: 2.675f and 2 give 2.68.
	 */
	public static BigDecimal getBigDecimal(float value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * Sorts the records by time_bucket ("HH:mm"), latest first, as the home list shows them.
	 */
	public static void ListViewSort(ArrayList<SportData> datas) {
		Collections.sort(datas, new Comparator<SportData>() {
			@Override
			public int compare(SportData lhs, SportData rhs) {
				return rhs.getTime_bucket().compareTo(lhs.getTime_bucket());
			}
		});
	}

	/**
	 * Sorts the heart-rate entries ("<date>n<time>") latest first.
	 */
	public static void HeartListViewSort(ArrayList<String> datas) {
		Collections.sort(datas, Collections.<String>reverseOrder());
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public static byte[] getNameValue(String name) {
		return name.getBytes(UTF_8);
	}

	/**
	 * The phone number as ASCII bytes, one byte per character.
	 */
	public static byte[] getNumberValue(String number) {
		return number.getBytes(US_ASCII);
	}

	/**
	 * The display name of the contact with this phone number, or null when no contact has it.
	 * Needs the READ_CONTACTS permission.
	 */
	public static String getPeople(String number, Context context) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * The notification frame of an incoming call (kind 0) or SMS (kind 1):
	 * 4D, SendData.TEL_NOTIFY or SendData.SMS_NOTIFY, the length n, n bytes of the contact name
	 * (or of the number when no contact matches) cut to 12, zeros, and the checksum in byte 15.
	 * deviceType does not change the frame.
	 */
	public static byte[] getSendMessageValue(int kind, int deviceType, String number, FragmentActivity activity) {
		byte[] value = new byte[16];
		value[0] = 0x4D;
		value[1] = (byte) (kind == 0 ? SendData.TEL_NOTIFY : SendData.SMS_NOTIFY);
		if (!TextUtils.isEmpty(number)) {
			String name = getPeople(number, activity);
			byte[] bName = TextUtils.isEmpty(name) ? getNumberValue(number) : getNameValue(name);
			int length = Math.min(bName.length, 12);
			value[2] = (byte) length;
			System.arraycopy(bName, 0, value, 3, length);
		}
		value[15] = SendData.getCrcValue(value);
		return value;
	}
}
