/*
 * Decodes raw records read from the device into SportData entries tagged with the device address,
 * plus helpers that render bytes as hex text and combine unsigned bytes into counts. ResolveValue
 * walks the records in order, stops at a terminator, and splits marked records into sleep and
 * activity entries by a flag byte, taking dates from getDate and time buckets from
 * DateUtil.timeBucket.
 */
package com.zallelin.nologin.utils;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;

public class ResolveData {

	public static ArrayList<SportData> ResolveValue(
			ArrayList<byte[]> datas, String address) {
		// Every record before the terminator yields one entry, including ones without the -16
		// marker, which carry only the address.
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		for (int i = 0; i < datas.size(); i++) {
			SportData sportData = new SportData();
			byte[] value = datas.get(i);
			sportData.setAddress(address);
			// A -1 in byte 1 ends parsing; that record and all later ones are dropped. Sleep
			// records need at least 15 bytes and activity records at least 13.
			if (value[1] == -1) {
				break;
			}
			// ****************************** 总步数 手环APP一屏不能显示那么多，无法保证是否完全正确
			if (value[1] == -16) {
				// Byte 6 equal to -1 marks a sleep record (type 0); any other value an activity
				// record.
				if (value[6] == -1) {

					sportData.setTime_bucket(DateUtil.timeBucket(value[5]));
					String date = getDate(value[2], value[3], value[4]);// 日期
					sportData.setDate(date);
					// Sum of bytes 7 to 14 read unsigned, so 0 to 2040; e.g. eight bytes of 5 give
					// 40, which is under 60 and sets deep sleep to 15, otherwise light sleep gets
					// 15.
					int sleepQuilty = getLowValue(value[7])
							+ getLowValue(value[8]) + getLowValue(value[9])
							+ getLowValue(value[10]) + getLowValue(value[11])
							+ getLowValue(value[12]) + getLowValue(value[13])
							+ getLowValue(value[14]);
					int totalsleepHour = sleepQuilty / 8;
					sportData.setSleepQuilty(sleepQuilty);
					if (sleepQuilty < 60) {
						sportData.setDeepSleep(15);// 睡眠数据二进制，深睡还是浅睡
					} else {
						sportData.setLightSleep(15);
					}
					sportData.setType(0);
				} else {
					// Each figure is two bytes, low byte first: 0x10 then 0x02 give 16 + 512 =
					// 528. Zero steps marks the entry type 2, any steps type 1.
					int calorie = getLowValue(value[7])
							+ getHighValue(value[8]);
					int totalStep = getLowValue(value[9])
							+ getHighValue(value[10]);
					int distance = getLowValue(value[11])
							+ getHighValue(value[12]);

					sportData.setSteps(totalStep);
					sportData.setDistance(distance);
					sportData.setCalorie(calorie);

					String date = getDate(value[2], value[3], value[4]);// 日期
					sportData.setDate(date);
					if (totalStep == 0) {
						sportData.setType(2);
					} else {
						sportData.setType(1);
					}
					sportData.setTime_bucket(DateUtil.timeBucket(value[5]));
				}

			}

			sportDatas.add(sportData);// 每一小段时间做一次更新
		}
		return sportDatas;
	}

	private static long BCDtoInt(String s) {
		long retInt = 0;
		for (int i = 0, n = s.length(); i < n; i++) {
			// Reads the string as decimal digits without validation, e.g. "123" gives 123; a
			// non-digit adds its code-point offset from '0'.
			retInt = (retInt * 10) + (s.codePointAt(i) - '0');
		}
		return retInt;
	}
	
	/**
	 * Bits least significant first: 0x05 gives {1,0,1,0,0,0,0,0}; the sign extension of >> never
	 * reaches the eight bits kept.
	 */
	public static byte[] getByteArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i <= 7; i++) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
	}
	
	/**
	 * Two lowercase hex digits for non-negative bytes, e.g. 5 gives "05" and 0x2a gives "2a"; a
	 * negative byte is sign-extended first, so -1 gives "ffffffff".
	 */
	public static String ByteToHexString(byte b){  
		String string=Integer.toHexString(new Byte(b).intValue());
		if(string.length()==1){
			string="0"+string;
		}
        return string;  
} 

	/**
	 * Joins three bytes as hex pairs with dashes, e.g. 0x10, 0x02, 0x0a give "10-02-0a".
	 */
	public static String getDate(byte yearByte, byte monthByte, byte dayByte) {
		return ByteToHexString(yearByte)+ "-"
				+ ByteToHexString(monthByte) + "-"
				+ ByteToHexString(dayByte);
	}

	
	public static String getTimebucket(byte hour, byte minute, byte secend) {
		return ByteToHexString(hour) + "-" + ByteToHexString(minute)
				+ "-" + ByteToHexString(secend);
	}
	
	public static String getHeartTime(byte hour, byte minute, byte secend) {
		return ByteToHexString(hour) + ":" + ByteToHexString(minute)
				+ ":" + ByteToHexString(secend);
	}

	public static int getLowValue(byte b) {
		return (b & 0xFF);
	}

	/**
	 * Unsigned byte times 256, the high part of a two-byte count; 0xFF gives 65280.
	 */
	public static int getHighValue(byte b) {
		return (b & 0xFF) * 256;
	}
	
	/**
	 * Unsigned byte times 65536; 0xFF gives 16711680.
	 */
	public static int getValue(byte b) {
		return (b & 0xFF) * 256 *256;
	}
}
