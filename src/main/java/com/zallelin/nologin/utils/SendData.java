/*
 * Builds the command frames sent to a connected device: 16 bytes, a command code in byte 0,
 * parameters after it, and in byte 15 the low byte of the sum of bytes 0–14. Most methods only
 * return a frame for the caller to send. phoneAlarm, smsAlarm and NotifyData(int, int, String)
 * also send through HomeActivity.mDevice.sendData themselves. They split up to 24 bytes of
 * space-padded text into two 12-byte chunks sent 100 ms apart, and the second chunk's byte 1 is
 * raised by 16. These paths and enableHeart read the shared statics HomeActivity.mDevice and
 * Common.userInfo, so those must be set first.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.entity.Clock;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class SendData {
	public static final byte CMD_GET_TIMEMODE= 0x38;
	public static final byte CMD_SET_TIMEMODE= 0x37;
	public static final byte CMD_SET_RESSET= 0x2E;
	public static final byte CMD_GET_HAND_STATUS= 0x3b;
	public static final byte CMD_SET_HAND_STATUS= 0x3A;
	public static final byte SET_DISPLAY_STATUS = (byte) 0x91;
	public static final byte GET_DISPLAY_STATUS = (byte) 0x92;
	public static final byte ResetFactory = 0x12;
	public static final int TEL_NOTIFY = 0;
	public static final int WECHART_NOTIFY = 1;
	public static final int SMS_NOTIFY = 2;
	public static final int FAC_NOTIFY = 3;
	public static final int WHATSAPP_NOTIFY = 4;
	public static final int TEITEER_NOTIFY = 5;
	public static final int QQ_NOTIFY = 6;
	public static final int LINE_NOTIFY = 7;
	public static final int TEL_NOTIFY_Down = 7;
	public static final byte display_horizontal = 0x01;
	public static final byte display_vertical = 0x00;
	/**
	 * Frame size used only by NotifyData(String, int, String); the other builders allocate 16
	 * bytes directly.
	 */
	private static int DATA_LENGTH = 16;

	/**
	 * Only byte 0 is set, so the checksum equals the command byte, 0x51.
	 */
	public static byte[] getRotateState() {
		byte[] value = new byte[16];
		value[0] = (byte) 0x51;
		value[15] = getCrcValue(value);
		return value;
	}
	/**
	 * Byte 1 keeps the low 8 bits of display. For example, display 1 gives a checksum of 0x50 + 1
	 * = 0x51.
	 */
	public static byte[] setRotateState(int display) {
		byte[] value = new byte[16];
		value[0] = 0x50;
		value[1] = (byte) display;
		value[15] = getCrcValue(value);
		return value;
	}
	public static byte[] getDisplayState() {
		byte[] value = new byte[16];
		value[0] = GET_DISPLAY_STATUS;
		value[15] = getCrcValue(value);
		return value;
	}
	
	/**
	 * SET_DISPLAY_STATUS is negative as a Java byte, but the wrapped sum still gives the right low
	 * byte. With display 1 the checksum is 0x92.
	 */
	public static byte[] setDisplayState(int display) {
		byte[] value = new byte[16];
		value[0] = SET_DISPLAY_STATUS;
		value[1] = (byte) display;
		value[15] = getCrcValue(value);
		return value;
	}

	/**
	 * Byte 2 holds the text length and bytes 3 onward hold each char cut to its low 8 bits. Up to
	 * 12 chars fit in bytes 3–14. A 13th char lands on byte 15 and is overwritten by the checksum,
	 * and more chars throw ArrayIndexOutOfBoundsException.
	 */
	public static byte[] NotifyData(String myNum, int notifyType, String NotifyValue) {
		byte[] value = new byte[DATA_LENGTH];
		value[0] = 77;
		value[1] = (byte) (notifyType);
		if(!TextUtils.isEmpty(NotifyValue)){
			int count = NotifyValue.length();
			value[2] = (byte) count;
			for (int j = 0; j < count; j++) {
				value[j + 3] = (byte) NotifyValue.charAt(j);
			}
		}
		// Computes the same sum as getCrcValue, inline. The mask and cast leave the byte
		// unchanged.
		byte crc = 0;
		for (int i = 0; i < 15; i++) {
			crc += value[i];
		}
		crc = (byte) (crc & 0xff);
		value[15] = crc;

		return value;
	}
	/**
	 * Adds bytes 0–14 into a byte, so the total wraps modulo 256. Byte 15 is never read, so a
	 * stale checksum slot does not matter. For example, {0x23, 0x01, 0x02, rest 0} gives 0x26. The
	 * array must have at least 15 bytes.
	 */
	public static byte getCrcValue(byte[] value){
		byte crc = 0;
		for (int i = 0; i < 15; i++) {
			crc += value[i];
		}
		
		return (byte) (crc & 0xff);
	}

	/**
	 * Builds a call alert. On the mType 7 path the frame is only returned. On the other path it is
	 * sent here, and the last frame sent is returned.
	 */
	public static byte[] phoneAlarm(int mType, int phoneState, String myNum, Context context) {
		
		// These branches only log the state; the frame is chosen below.
		if(phoneState == TelephonyManager.CALL_STATE_RINGING){
			Log.e("phoneState", "CALL_STATE_RINGING");
		}else if(phoneState == TelephonyManager.CALL_STATE_IDLE){
			Log.e("phoneState", "CALL_STATE_IDLE");
		}else if(phoneState == TelephonyManager.CALL_STATE_OFFHOOK){
			Log.e("phoneState", "CALL_STATE_OFFHOOK");
		}
		byte[] value = new byte[16];
        value[0] = 77;
        // Byte 1 is 0 for ringing. For idle or off-hook it is -1 on device type "1751" and 7
        // otherwise.
        if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
            value[1] = (byte) 0;
        } else if (phoneState == TelephonyManager.CALL_STATE_IDLE ||
                phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
        	if (Common.userInfo.getDeviceType().equals("1751")){
        		  value[1] = (byte) -1;
        	}else {
        		  value[1] = (byte) 7;
        	}
        } else {
            // Any other state returns null and sends nothing, so callers must handle a null
            // result.
            return null;
        }
        
        
          byte[] bName;
        
        if(mType == 7){
        	bName = getNameValueJ080PLUS(myNum, context);
        	value[2] = (byte) bName.length;
        	
        	
        	// A name longer than 12 bytes does not fit bytes 3–14. The frame is widened to 2 +
        	// length, and the name is copied from index 2, replacing the length byte. No checksum
        	// is written. For example, an 18-byte name gives a 20-byte frame.
        	if(bName.length > 12){
        		value = Arrays.copyOf(value, 2 + bName.length);
        		value[0] = 77;
        		System.arraycopy(bName, 0, value, 2, bName.length);
        		
        	
        	}else{
        		// An empty name skips the copy and leaves bytes 3–14 zero.
        		if(bName.length != 0)
					System.arraycopy(bName, 0, value, 3, bName.length);
				value[15] = getCrcValue(value);
        	}
        }else{
        	// Only ringing (byte 1 = 0) carries the caller's name. The idle and off-hook codes,
        	// including -1, go out as one frame with no text.
        	if (value[1] == 0) {
        		value[2] = 24;
        		bName = getNameValue(myNum, context);
        		// The name is cut to 20 bytes and padded with spaces (32) to 24 bytes. The first
        		// 12 bytes go in this frame and the rest go in the next.
        		byte[] userByte = new byte[24];
        		for (int i = 0; i < userByte.length; i++) {
        			userByte[i] = 32;
        		}
        		if (bName.length > 20) {
        			System.arraycopy(bName, 0, userByte, 0, 20);
        		} else {
        			System.arraycopy(bName, 0, userByte, 0, bName.length);
        		}
        		System.arraycopy(userByte, 0, value, 3, 12);
        		value[15] = getCrcValue(value);
        		HomeActivity.mDevice.sendData(value);
        		try {
					// Blocks the calling thread for 100 ms between the two frames. An interrupt is
					// only printed, and the second frame is still sent.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		// Reuses the same array: it overwrites bytes 3–14, sets byte 1 to 16 and
        		// recomputes the checksum. The returned array is this second frame.
        		System.arraycopy(userByte, 12, value, 3, 12);
        		value[1] = (byte) 16;
        		value[15] =getCrcValue(value);
        		HomeActivity.mDevice.sendData(value);
        	}else{
        		value[15] = getCrcValue(value);
        		HomeActivity.mDevice.sendData(value);
        	}
        }


        
        return value;
    }

    /**
     * Returns 11 zero bytes when myNum is empty. Otherwise it returns the contact name from
     * Tools.getPeople in UTF-8, or Tools.getNumberValue(myNum) when no name is found. If encoding
     * fails, the 11 zero bytes stay.
     */
    private static byte[] getNameValue(String myNum, Context context) {
		byte[] bName = new byte[11];
		if(!TextUtils.isEmpty(myNum)) {
			String name = Tools.getPeople(myNum, context);
			if(TextUtils.isEmpty(name)){
				bName = Tools.getNumberValue(myNum);
			}else{
				try {
					bName = name.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return bName;
	}
	
	/**
	 * Same lookup as getNameValue, except the found name goes through Tools.getNameValue. A null
	 * result from either Tools call falls back to 11 zero bytes, so callers can always read
	 * .length.
	 */
	private static byte[] getNameValueJ080PLUS(String myNum, Context context) {
		byte[] bName;
		if (TextUtils.isEmpty(myNum)) {
			bName = new byte[11];
			
		} else {
			String name = Tools.getPeople(myNum, context);
			if (TextUtils.isEmpty(name)) {
				bName = Tools.getNumberValue(myNum);
			} else {
				bName = Tools.getNameValue(name);
			}
			if(bName == null){
				bName = new byte[11];
			}
		}
		return bName;
	}

	/**
	 * Builds an SMS alert with byte 1 = 2. The mType 7 path only returns the frame. The other path
	 * sends one or two frames here and returns the last one built.
	 */
	public static byte[] smsAlarm(int mType, String userNum, String MsgValue, Context context) {
		byte[] value = new byte[16];
		value[0] = 77;
		value[1] = (byte) 2;
		byte[] bName;
		
		if(mType == 7){
			bName = getNameValueJ080PLUS(userNum, context);
			value[2] = (byte) bName.length;

			
			
			// Names over 12 bytes give a longer frame: 77, 2, then the name from index 2, with
			// no length byte or checksum.
			if(bName.length > 12){
				value = new byte[2 + bName.length];
				value[0] = 77;
				value[1] = (byte) 2;
				
				System.arraycopy(bName, 0, value, 2, bName.length);
			
			}else{
				if(bName.length != 0)
					System.arraycopy(bName, 0, value, 3, bName.length);
				value[15] = getCrcValue(value);
			}
		}else{
			// Byte 2 is fixed at 24, the text size spread over both frames.
			value[2] = (byte) 24;
			bName = getNameValue(userNum,context);
			if (bName.length > 20) bName = Arrays.copyOf(bName, 20);
			byte[] bMsg = null;
			try {
				bMsg = MsgValue.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Layout: name (cut to 20 bytes), then ':' (0x3a), then as much of the message as fits
			// in 24 bytes. Example: a 5-byte name leaves 18 bytes for the message. It is split into
			// two 12-byte frames, with byte 1 = 2 and then 18 (2 + 16).
			byte[] userByte = new byte[24];
			for (int j = 0; j < userByte.length; j++) {
				userByte[j] = 32;
			}
			if (bMsg != null) {
				System.arraycopy(bName, 0, userByte, 0, bName.length);
				userByte[bName.length] = 0x3a;
				// Caps the copy at the space left after the name and ':'. For example, a 20-byte
				// name leaves 24 − 21 = 3 bytes of message, and a longer message is cut.
				int length = bMsg.length > 24 - (bName.length + 1) ? 24 - (bName.length + 1) : bMsg.length;
				System.arraycopy(bMsg, 0, userByte, bName.length + 1, length);
				System.arraycopy(userByte, 0, value, 3, 12);
				value[15] = getCrcValue(value);
				HomeActivity.mDevice.sendData(value);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.arraycopy(userByte, 12, value, 3, 12);
				value[1] = (byte) 18;
				value[15] = getCrcValue(value);
				HomeActivity.mDevice.sendData(value);
			} else {
				// When encoding yielded no message bytes, one frame carries only the name, with
				// byte 2 set to its length. An empty name sends nothing and returns the frame
				// without a checksum.
				if (bName.length != 0) {
					value[2] = (byte) bName.length;
					System.arraycopy(bName, 0, value, 3, bName.length);
					value[15] = getCrcValue(value);
					HomeActivity.mDevice.sendData(value);
				}
			}
			
		}
		return value;
	}

	/**
	 * Takes the text from Tools.getNameValue(NotifyValue), cuts it to 24 bytes and pads it with
	 * spaces. Both branches send the same two frames 100 ms apart: byte 1 = notifyType, then
	 * notifyType + 16 (for example, 1 then 17). The second frame is returned.
	 */
	public static byte[] NotifyData(int mType, int notifyType, String NotifyValue) {
		byte[] value = new byte[16];
		byte[] bName = Tools.getNameValue(NotifyValue);
		value[0] = 77;
		value[1] = (byte) (notifyType);
		// Both branches below overwrite this with 24.
		value[2] = (byte) bName.length;
		if(mType == 7){
			value[2] = (byte) 24;
			byte[] userByte = new byte[24];
			for (int i = 0; i < userByte.length; i++) {
				userByte[i] = 32;
			}
			if (bName.length > 24) {
				System.arraycopy(bName, 0, userByte, 0, 24);
			} else {
				System.arraycopy(bName, 0, userByte, 0, bName.length);
			}
			System.arraycopy(userByte, 0, value, 3, 12);

			value[1] = (byte) ( notifyType);
			value[15] = getCrcValue(value);
			HomeActivity.mDevice.sendData(value);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.arraycopy(userByte, 12, value, 3, 12);
			value[1] = (byte) (notifyType + 16);
			value[15] = getCrcValue(value);
			HomeActivity.mDevice.sendData(value);
			
			
		}else{
			value[2] = (byte) 24;
			byte[] userByte = new byte[24];
			for (int i = 0; i < userByte.length; i++) {
				userByte[i] = 32;
			}
			if (bName.length > 24) {
				System.arraycopy(bName, 0, userByte, 0, 24);
			} else {
				System.arraycopy(bName, 0, userByte, 0, bName.length);
			}
			System.arraycopy(userByte, 0, value, 3, 12);

			value[1] = (byte) ( notifyType);
			value[15] = getCrcValue(value);
			HomeActivity.mDevice.sendData(value);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.arraycopy(userByte, 12, value, 3, 12);
			value[1] = (byte) (notifyType + 16);
			value[15] = getCrcValue(value);
			HomeActivity.mDevice.sendData(value);
			
		}
		return value;
	}

	/**
	 * Returns 0x06 for QQ_NOTIFY and 0x01 for WECHART_NOTIFY, matching those constants. Any other
	 * type gives 0.
	 */
	private static byte getNotifyTitle(int mType, int type) {
		byte mByte = 0;
		if (type == QQ_NOTIFY) {
			mByte = 0x06;
		} else if (type == WECHART_NOTIFY) {
			mByte = 0x01;
		}

		return mByte;
	}

	/**
	 * Builds an alarm frame with command 0x23. Byte 1 is the clock id minus 1, so id 1 gives 0.
	 * Byte 2 holds the clock type only when isSet is true; otherwise it is 0.
	 */
	public static byte[] clockData(Clock clock,boolean isSet) {
		byte[] value = new byte[16];
		value[0] = 0x23;
		value[1] = (byte) (clock.getId()-1);
		if(isSet){
			value[2] = (byte) clock.getType();
		}else{
			value[2] = (byte) 0;
		}
		
		String time = clock.getTime();
		String day = clock.getDay();
		// Expects the hour at chars 0–1 and the minute at 3–4, as in "07:30". A shorter string
		// throws StringIndexOutOfBoundsException.
		String hour = time.substring(0, 2);
		String minute = time.substring(3, 5);
		value[3] = (byte) Tools.getBcd(hour);
		value[4] = (byte) Tools.getBcd(minute);
		// Bytes 5–11 hold one flag for each digit 0–6 found anywhere in day. For example, "135"
		// sets bytes 6, 8 and 10 to 1.
		if(day.contains("0"))
			value[5] = (byte) 0x01;
		else{
			value[5] = (byte) 0x00;
		}
		if(day.contains("1"))
			value[6] = (byte) 0x01;
		else{
			value[6] = (byte) 0x00;
		}
		if(day.contains("2"))
			value[7] = (byte) 0x01;
		else{
			value[7] = (byte) 0x00;
		}
		if(day.contains("3"))
			value[8] = (byte) 0x01;
		else{
			value[8] = (byte) 0x00;
		}
		if(day.contains("4"))
			value[9] = (byte) 0x01;
		else{
			value[9] = (byte) 0x00;
		}
		if(day.contains("5"))
			value[10] = (byte) 0x01;
		else{
			value[10] = (byte) 0x00;
		}
		if(day.contains("6"))
			value[11] = (byte) 0x01;
		else{
			value[11] = (byte) 0x00;
		}
		value[12] = 0;
		value[13] = 0;
		value[14] = 0;
		// An int sum cast to byte gives the same low byte as getCrcValue.
		int crc  = 0;
		for(int i = 0 ; i < 15 ; i ++){
			crc += value[i];
		}
		value[15] = (byte) crc;

		return value;

	}

	/**
	 * Only bytes 0 and 1 are nonzero, so their sum is the full checksum. For example, sendDate 3
	 * gives 0x07 + 3 = 0x0A.
	 */
	public static byte[] OneDayTotalData(int sendDate) {
		byte[] data = new byte[16];
		data[0] = 0x07;
		data[1] = (byte) sendDate;
		data[15] = (byte) (data[0] + data[1]);

		return data;
	}

	/**
	 * With sendDate 3 the checksum is 0x43 + 3 = 0x46.
	 */
	public static byte[] OneDayDetailData(int sendDate) {
		byte[] data = new byte[16];
		data[0] = 0x43;
		data[1] = (byte) sendDate;
		data[15] = (byte) (data[0] + data[1]);
		return data;

	}

	public static byte[] sendTime() {
		byte[] data = new byte[16];
		// Reads six two-character fields at offsets 0, 3, 6, 9 and 12, and from 15 to the end.
		// Each one goes through Tools.getBcd into bytes 1–6.
		String curDate = DateUtil.getformatTime();
		data[0] = 0x01;
		data[1] = (byte) Tools.getBcd(curDate.substring(0, 2));
		data[2] = (byte) Tools.getBcd(curDate.substring(3, 5));
		data[3] = (byte) Tools.getBcd(curDate.substring(6, 8));
		data[4] = (byte) Tools.getBcd(curDate.substring(9, 11));
		data[5] = (byte) Tools.getBcd(curDate.substring(12, 14));
		data[6] = (byte) Tools.getBcd(curDate.substring(15));
		// data[15] starts at 0, so adding bytes 0–14 into it gives the same wrapped sum as
		// getCrcValue. The other builders here use the same loop.
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;

	}

	public static byte[] checkNeedUpdate() {
		byte[] data = new byte[16];
		data[0] = 0x27;
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * For mType 5 the switch is encoded in the command itself, 0x69 for on and 0x6a for off. For
	 * mType 6 the command is 0x19 with byte 1 = 1 when on.
	 */
	public static byte[] enableHeart(boolean isChecked, int mType) {
		byte[] data = new byte[16];
		if (mType == 5) {
			if (isChecked) {
				data[0] = 0x69;
			} else {
				data[0] = 0x6a;
			}
		}else if(mType == 6){
			data[0] = 0x19;
			if (isChecked) {
				data[1] = 1;
			}
		}
		else{
			// Other mType values build the 0x19 frame only for device types "1770" and "1751". Any
			// other type leaves the frame all zero, with checksum 0.
			if(Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")){
				data[0] = 0x19;
				if (isChecked) {
					data[1] = 1;
				}
			}
		}
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	public static byte[] heartRateSwitch(boolean on) {
		byte[] data = new byte[16];
		data[0] = 0x2c;
		// The checksum comes out as 0x2c when off and 0x2d when on.
		data[1] = (byte) (on ? 1 : 0);
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * rang needs at least five entries, and each is cut to its low 8 bits.
	 */
	public static byte[] setHeartRange(int[] rang) {
		byte[] data = new byte[16];
		data[0] = 0x64;
		data[1] = 1;
		data[2] = (byte) rang[0];
		data[3] = (byte) rang[1];
		data[4] = (byte) rang[2];
		data[5] = (byte) rang[3];
		data[6] = (byte) rang[4];
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * Shares command 0x64 with setHeartRange but leaves byte 1 at 0, where setHeartRange writes 1.
	 */
	public static byte[] getHeartRange() {
		byte[] data = new byte[16];
		data[0] = 0x64;
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	public static byte[] setMaxHeart(int maxHeart) {
		byte[] data = new byte[16];
		data[0] = 0x68;
		data[1] = 1;
		data[2] = (byte) maxHeart;
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * Shares command 0x68 with setMaxHeart but leaves byte 1 at 0, where setMaxHeart writes 1.
	 */
	public static byte[] getMaxHeart() {
		byte[] data = new byte[16];
		data[0] = 0x68;
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}
	/**
	 * Builds the same frame as setBaseHeartValue for the same value.
	 */
	public static byte[] setJingTaiHeart(int baseHeart) {
		byte[] data = new byte[16];
		data[0] = 0x6c;
		data[1] = (byte) baseHeart;
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * Builds the same frame as getBaseHeartValue.
	 */
	public static byte[] getJingTaiHeart() {
		byte[] data = new byte[16];
		data[0] = 0x6d;

		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

	public static byte[] getHeartHistory(int date) {
		byte[] data = new byte[16];
		data[0] = 0x6b;
		
		
			data[1] = (byte) date;
		
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}

     /**
      * For example, date 2 gives the checksum 0x2f + 2 = 0x31.
      */
     public  static  byte[] getHeartPlusHistory(int date){
     	 byte[] values = new byte[16];
		 values[0] = (byte) 0x2f;
		 values[1] = (byte) date;
		 values[15] = getCrcValue(values);

		 return values;
	 }

	public static byte[] getBaseHeartValue() {
		byte[] data = new byte[16];
		data[0] = 0x6d;
		data[15] = getCrcValue(data);
		return data;
	}

	public static byte[] setBaseHeartValue(int heartValue) {
		byte[] data = new byte[16];
		data[0] = 0x6c;
		data[1] = (byte) heartValue;
		data[15] = getCrcValue(data);
		return data;
	}
	

	
	/**
	 * Reads decimal digits as hex, so a two-digit number becomes one BCD byte: "45" gives 0x45
	 * (69). Text that is not hex throws NumberFormatException.
	 */
	public static int getBcd(String str){
		return Integer.parseInt(str, 16);
	}
	
	/*
	 * Despertador de actividad
	 * */
	public static byte[] setActivityAlarm(int[] param) {
		// param needs at least seven entries. Entries 0–3 are BCD-encoded and entries 4–5 are raw
		// low bytes. Entry 6 is split little-endian: 300 gives 0x2C in byte 7 and 0x01 in byte 8.
		byte[] data = new byte[16];
		data[0] = 0x25;
		data[1] = (byte)getBcd(param[0] + "");
		data[2] = (byte) getBcd(param[1] + "");
		data[3] = (byte) getBcd(param[2] + "");
		data[4] = (byte) getBcd(param[3] + "");
		data[5] = (byte) param[4];
		data[6] = (byte) param[5];
		data[7] = (byte) (param[6] & 0xff);
		data[8] = (byte) ((param[6] >> 8 )&0xff);
		for (int i = 0; i < 15; i++) {
			data[15] += data[i];
		}
		return data;
	}
	
	public static byte[] setAutoHeartTime(int[] param) {
		// param needs at least six entries. Only entries 1–4 are BCD-encoded; entries 0 and 5 are
		// stored raw.
		byte[] data = new byte[16];
		data[0] = 0x2a;
		data[1] = (byte) param[0];
		data[2] = (byte) getBcd(param[1] + "");
		data[3] = (byte) getBcd(param[2] + "");
		data[4] = (byte) getBcd(param[3] + "");
		data[5] = (byte) getBcd(param[4] + "");
		data[6] = (byte) param[5];
		data[15] = getCrcValue(data);
		return data;
	}
	
	public static byte[] setDistanceUnit(int type) {
		byte[] data = new byte[16];
		data[0] = 0x0f;
		data[1] = (byte) type;
		// The checksum is 0x0f + type, so type 1 gives 0x10.
		data[15] = getCrcValue(data);
		return data;
	}

	public static byte[] getDistanceUnit() {

		byte[] data = new byte[16];
		data[0] = 0x4F;
		data[15] = getCrcValue(data);
		return data;
	}

	public static byte[] startRealTimeMeterMode() {
		byte[] data = new byte[16];
		data[0] = 0x09;
		// The checksum is hard-coded, but it matches the sum because only byte 0 is set.
		data[15] = 0x09;
		return data;
	}
	
	public static byte[] enableSleep(int i) {
		byte[] values = new byte[16];
		values[0] = 0x62;
		values[1] = (byte) i;
		// For example, i = 1 gives the checksum 0x62 + 1 = 0x63.
		values[15] = (byte) (values[0] + values[1]);
		return values;

	}
	
	/**
	 * Returns how many days back to request, from 0 to 29. An empty list gives 29. Otherwise it
	 * uses the last entry, which must be in "yy-MM-dd" form.
	 */
	public static int getSendDate(ArrayList<String> updateDate) {
		int sendDate = 0;
		if (updateDate.size() == 0) {
			 sendDate = 29;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String day = updateDate.get(updateDate.size() - 1);
			long saveTime;
			try {
				saveTime = format.parse(day).getTime();
				long curTime = System.currentTimeMillis();
				// Integer division drops partial days. Last saved 3 days ago gives 3, 40 days ago
				// is clamped to 29, and a future date is clamped to 0.
				long diffTime = (curTime - saveTime) / (1000 * 60 * 60 * 24);
				if (diffTime > 29) {
					diffTime = 29;
				} else if (diffTime < 0) {
					diffTime = 0;
				}
				sendDate = (int) diffTime;
			} catch (Exception e) {

			}
		}
		return sendDate;

	}
	
	/*
	 * 
	 * Información personal
	 * */
	public static byte[] setPersonalInformation(boolean isMan, int age, int height,int weight,float step) {
		// Each value keeps only its low 8 bits, so a height of 180 is stored as a negative byte.
		// The float step is truncated before narrowing, so 75.6 becomes 75.
		byte[] value = new byte[16];
		value[0] = (byte) 0x02;
		value[1] = (byte) (isMan ? 1 : 0);
		value[2] = (byte) age;
		value[3] = (byte) height;														
		value[4] = (byte) weight;
		value[5] = (byte) step;
		int s = 0;
		for (int j = 0; j < 15; j++) {
			s += value[j];
		}
		value[15] = (byte) s;
		return value;
	}
	
	public static byte[] getPersonalInformation() {
		byte[] values = new byte[16];
		values[0] = (byte) 0x42;
		values[15] = getCrcValue(values);
		return values;

	}
	
	public static byte[] resetFactoryMode() {
		byte[] values = new byte[16];
		values[0] = ResetFactory;
		// Only the command byte is set, so the checksum is 0x12.
		int s = 0;
		for (int j = 0; j < 15; j++) {
			s += values[j];
		}
		values[15] = (byte) s;

		return values;

	}
	public static byte[] reStart() {
		byte[] values = new byte[16];
		values[0] = CMD_SET_RESSET;
		// Only the command byte is set, so the checksum is 0x2E.
		int s = 0;
		for (int j = 0; j < 15; j++) {
			s += values[j];
		}
		values[15] = (byte) s;
		return values;

	}
	public static byte[] b018PlusRealHeart() {
		// Gives the same bytes as heartRateSwitch(true).
		byte[] values = new byte[16];
		values[0] = (byte) 0x2c;
		values[1] = (byte) 0x01;
		values[15] = getCrcValue(values);
		return values;
	}
	public static byte[] setTimeMode(int timeMode){
		byte[] value = new byte[16];
		value[0] = SendData.CMD_SET_TIMEMODE;
		value[1] = (byte) timeMode;
		value[15] = getCrcValue(value);
		return value;

	}
	public static byte[] getTimeMode() {
		byte[] values = new byte[16];
		values[0] = CMD_GET_TIMEMODE;
		values[15] = getCrcValue(values);
		return values;
	}

	public static byte[] setHandStatus(boolean leftRight,int time) {
		byte[] values = new byte[16];
		values[0] = CMD_SET_HAND_STATUS;
		values[1] =(byte) (leftRight ? 0x01:0x00);
		// Byte 2 keeps the low 8 bits of time.
		values[2] = (byte) time;
		values[15] = getCrcValue(values);
		return values;
	}

	public static byte[] getHandLightStatus() {
		byte[] values = new byte[16];
		values[0] = CMD_GET_HAND_STATUS;
		values[15] = getCrcValue(values);
		return values;
	}

	/**
	 * Returns the frames in send order without sending them. Unlike NotifyData, it adds no space
	 * padding and no delay between frames. Empty text gives an empty queue.
	 */
	public static Queue<byte[]> NotifyDataQueue(int notifyType, String NotifyValue) {
		Queue<byte[]> values = new LinkedList<>();
		byte[] bName = Tools.getNameValue(NotifyValue);
		int packNum;
		// Uses 12-byte chunks, rounded up and capped at two. For example, 15 bytes gives 2 frames
		// and 40 bytes is also capped at 2.
		if(bName.length %12  == 0 ){
			packNum = bName.length/12;
		}else{
			
			packNum = bName.length/12 + 1;
		}
		
		if(packNum >= 2){
			
			packNum = 2;
		}
		
		
		for(int i = 0 ; i < packNum ; i++){
			byte[] value = new byte[16];	
			value[0] = 77;
			value[1] = (byte) (i*16+notifyType);
			value[2] = (byte) (bName.length > 24 ? 24 : bName.length);
			// Frame i copies at most 12 bytes from offset 12 × i. For 15 bytes, frame 0 takes 12
			// and frame 1 takes 3. Byte 1 becomes notifyType + 16 on the second frame, and byte 2
			// is the length capped at 24.
			System.arraycopy(bName, 12*i, value, 3, bName.length > 12*(i+1) ? 12 : (bName.length-i*12));
			value[15] =	getCrcValue(value);
			values.offer(value);
		}
		
		
		return values;
	}

	public static byte[] sendSOSReply(boolean succ){
		byte[] values = new byte[16];
		values[0] = (byte) 0x39;
		// The checksum comes out as 0x3a when succ is true and 0x39 when it is false.
		values[1] = succ ?(byte) 0x01:(byte) 0x00;
		values[15] = getCrcValue(values);
		return  values;
	}

}
