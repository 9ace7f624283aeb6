// A stand-in for the bracelet device, written for this project (there is no bracelet on this machine).
// Under Robolectric's Bluetooth shadows it advertises a name and an address, accepts the GATT
// connection of ble.BleService with a service holding fff6 (write) and fff7 (notify), and answers
// each 16-byte frame the app writes with the reply frame the app parses. It keeps what the app
// sets, so that a later read answers it, and decides nothing the app decides.
//   StandInBracelet b = StandInBracelet.install("J1751", "AA:BB:CC:DD:EE:FF");
// Commands are table-driven: one case each in the constructor (command byte -> what the bracelet
// does and its reply). A command without a case is recorded in written and not answered; so is a
// frame whose checksum ([15] = low byte of the sum of [0..14]) is wrong.
package com.zallelin.nologin.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zallelin.nologin.ble.BleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInBracelet {

	public static final UUID SERVICE = uuid("fff0"), WRITE = uuid("fff6"), NOTIFY = uuid("fff7"), CONFIG = uuid("2902");
	/** How often it advertises while in range and not connected. */
	public static final long ADVERTISE_MILLIS = 1000;

	// What the tester sets.
	public final String name, address;
	/** Bytes 15..17 of the scan record (the model code): by default the first four digits of the name as hex, "J1751" gives 17 51 00. */
	public byte[] model;
	public int rssi = -60;
	/** False: out of range or off: it neither advertises nor accepts a new connection (BleService's reconnects of an existing one are not refused). */
	public boolean inRange = true;

	// What it keeps: the values the app set, answered by the matching read.
	/** The clock as the app set it, "yy-MM-dd HH:mm:ss"; null until set. */
	public String clock;
	/** 0 = km, 1 = mile. */
	public int distanceUnit;
	/** 0 = 12-hour, 1 = 24-hour. */
	public int timeMode;
	/** Raise-to-wake light 0/1 and wearing hand 1 = left, 0 = right. */
	public int raiseToWake, hand;
	/** Screen 1 = horizontal, 0 = vertical; auto-rotate 1 = on. */
	public int display, rotate;
	/** Remote camera mode 1 = on. */
	public int camera;
	public int restarts, factoryResets;
	/** SOS (job J5): the app's answers (39 01: sent to the contacts, 39 00: not) to the alarm 39 00 it sends, in order. */
	public final List<Integer> sosAnswers = new ArrayList<>();
	/** The daily step goal of the sport plan (0B); 0 until set. */
	public int stepGoal;

	/** Every frame the app wrote, in order. */
	public final List<byte[]> written = new ArrayList<>();
	/** The commands it knows: command byte -> what it does with the frame; the result is its reply (null: none). */
	protected final Map<Integer, Function<byte[], byte[]>> commands = new HashMap<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final BluetoothGattCharacteristic notify;
	private final BluetoothGattService service;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private boolean connected, notifying;

	public StandInBracelet(String name, String address) {
		this.name = name;
		this.address = address;
		Matcher digits = Pattern.compile("\\d{4}").matcher(name);
		model = digits.find() ? new byte[] { (byte) Integer.parseInt(digits.group().substring(0, 2), 16),
				(byte) Integer.parseInt(digits.group().substring(2), 16), 0 } : new byte[3];

		on(0x01, f -> { clock = String.format("%02x-%02x-%02x %02x:%02x:%02x", f[1], f[2], f[3], f[4], f[5], f[6]); return reply(0x01); });
		on(0x0F, f -> { distanceUnit = f[1]; return reply(0x0F); });
		on(0x4F, f -> reply(0x4F, distanceUnit));
		on(0x37, f -> { timeMode = f[1]; return reply(0x37); });
		on(0x38, f -> reply(0x38, timeMode));
		on(0x3A, f -> { raiseToWake = f[1]; hand = f[2]; return reply(0x3A); });
		on(0x3B, f -> reply(0x3B, raiseToWake, hand));
		on(0x91, f -> { display = f[1]; return reply(0x91); });
		on(0x92, f -> reply(0x92, display));
		on(0x50, f -> { rotate = f[1]; return reply(0x50); });
		on(0x51, f -> reply(0x51, rotate));
		on(0x90, f -> { camera = f[1]; return reply(0x90); });
		on(0x58, f -> reply(0x58));
		// A restart drops the link for a moment; the app's BleService reconnects.
		on(0x2E, f -> { restarts++; handler.postDelayed(this::dropLink, 500); return reply(0x2E); });
		on(0x12, f -> { factoryResets++; clock = null; distanceUnit = timeMode = raiseToWake = hand = display = rotate = camera = 0; return reply(0x12); });
		// SOS (job J5): send(0x39, 0x00) raises the alarm; the app's answer is kept, not replied to.
		on(0x39, f -> { sosAnswers.add((int) f[1]); return null; });
		// Sport plan (D2): the step goal, 3 bytes big-endian.
		on(0x0B, f -> { stepGoal = (f[1] & 0xff) << 16 | (f[2] & 0xff) << 8 | f[3] & 0xff; return reply(0x0B); });
		// Profile and firmware (jobs K1, L1, L2): 02 sets the profile that 42 reads, 27 reads the firmware version,
		// 47 55 AA 5A A5 starts the bootloader.
		on(0x02, f -> { male = f[1]; age = f[2]; height = f[3] & 0xff; weight = f[4] & 0xff; stride = f[5] & 0xff; return reply(0x02); });
		on(0x42, f -> reply(0x42, male, age, height, weight, stride));
		on(0x27, f -> reply(0x27, firmware[0], firmware[1], firmware[2], firmware[3]));
		on(0x47, f -> { if (f[1] == 0x55 && f[2] == (byte) 0xAA && f[3] == 0x5A && f[4] == (byte) 0xA5) startBootloader(); return null; });

		adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
	}

	// Real-time sport and heart rate (GPS workouts, jobs H2): 09 switches real-time mode on and is
	// answered with today's counters (days, below), which it then sends (09) as they grow; 0A switches it off; 19 01
	// starts heart-rate measuring and 2C asks for the value.
	public int heartRate = 72;
	public boolean realTime;

	{
		on(0x0A, f -> { realTime = false; return reply(0x0A); });
		on(0x19, f -> reply(0x19, f[1]));
		on(0x2C, f -> reply(0x2C, heartRate));
	}

	/** Walking with it on: adds to today's counters and, in real-time mode, sends them. */
	public void walk(int steps, int calories, int distance) {
		Day today = days.computeIfAbsent(0, back -> new Day());
		today.steps += steps;
		today.calories += calories;
		today.distance += distance;
		if (realTime) {
			final byte[] frame = sport();
			handler.post(() -> notifyApp(frame));
		}
	}

	private byte[] sport() {
		Day today = day(0);
		return reply(0x09, today.steps >> 16, today.steps >> 8, today.steps, 0, 0, 0, today.calories >> 16,
				today.calories >> 8, today.calories, today.distance >> 16, today.distance >> 8, today.distance,
				today.minutes >> 8, today.minutes);
	}

	/**
	 * Puts a bracelet in range of the phone: it advertises to the app's LE scans and accepts
	 * connections. Also switches the phone's Bluetooth on and lets bindService reach the app's
	 * BleService, as a phone does (Robolectric binds no service by itself).
	 */
	public static StandInBracelet install(String name, String address) {
		Application context = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(context, BleService.class);
		BleService ble = Robolectric.buildService(BleService.class, bind).create().get();
		shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(context, BleService.class), ble.onBind(bind));
		StandInBracelet bracelet = new StandInBracelet(name, address);
		shadowOf(bracelet.adapter).setEnabled(true);
		shadowOf(bracelet.device).setName(name);
		shadowOf(bracelet.device).setGattConnectionInterceptor(bracelet::accept);
		bracelet.handler.post(bracelet::advertise);
		return bracelet;
	}

	// Heart rate (jobs E3-E5): 42 reads the wearer's data (the age sets the zones), 6D reads and 6C
	// sets the resting rate, 2F <page> sends a page of the rate history, 2B reads and 2A sets the
	// automatic measurement. Times and dates travel as BCD, as in 01.
	/** The wearer as 42 reports it: 1 = male, age in years, height in cm, weight in kg. */
	public int male = 1, age = 30, height = 170, weight = 60;
	/** The resting heart rate (0: never set). */
	public int restingRate;
	/** The rate history, newest first: "yy-MM-dd HH:mm" -> its 12 rates, one per 10 seconds. */
	public final Map<String, int[]> heartHistory = new LinkedHashMap<>();
	/** Records per page of 2F. */
	public int heartPage = 10;
	/** The automatic measurement: on 1/0, "HH:mm-HH:mm", days (bit 0 = Sunday). */
	public int autoHeartOn, autoHeartDays;
	public String autoHeartTimes = "00:00-00:00";

	{
		on(0x6D, f -> reply(0x6D, restingRate));
		on(0x6C, f -> { restingRate = f[1] & 0xff; return reply(0x6C); });
		on(0x2F, f -> { heartPage(f[1] & 0xff); return null; });
		on(0x2B, f -> reply(0x2B, autoHeartOn, bcd(autoHeartTimes, 0), bcd(autoHeartTimes, 3), bcd(autoHeartTimes, 6),
				bcd(autoHeartTimes, 9), autoHeartDays));
		on(0x2A, f -> {
			autoHeartOn = f[1];
			autoHeartTimes = String.format("%02x:%02x-%02x:%02x", f[2], f[3], f[4], f[5]);
			autoHeartDays = f[6] & 0xff;
			return reply(0x2A);
		});
	}

	// Alarms and the activity reminder (jobs I1-I3): 24 <n> reads and 23 <n> sets alarm n (0..4);
	// 26 reads and 25 sets the activity reminder. Times travel as BCD, the reminder's step goal
	// little-endian.
	/** The five alarms: "type HH:mm days", type 0 = off, days a 0/1 per weekday from Sunday; never set: "0 07:00 0000000". */
	public final String[] alarms = { "0 07:00 0000000", "0 07:00 0000000", "0 07:00 0000000", "0 07:00 0000000", "0 07:00 0000000" };
	/** The activity reminder: "HH:mm-HH:mm", days (bit 0 = Sunday), interval in minutes, step goal. */
	public String activityTimes = "09:00-21:00";
	public int activityDays, activityInterval = 30, activitySteps = 100;

	{
		on(0x24, f -> {
			String alarm = alarms[f[1]];
			int[] frame = { 0x24, f[1], alarm.charAt(0) - '0', bcd(alarm, 2), bcd(alarm, 5), 0, 0, 0, 0, 0, 0, 0 };
			for (int i = 0; i < 7; i++) {
				frame[5 + i] = alarm.charAt(8 + i) - '0';
			}
			return reply(frame);
		});
		on(0x23, f -> {
			alarms[f[1]] = String.format("%d %02x:%02x %d%d%d%d%d%d%d", f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11]);
			return reply(0x23);
		});
		on(0x26, f -> reply(0x26, bcd(activityTimes, 0), bcd(activityTimes, 3), bcd(activityTimes, 6), bcd(activityTimes, 9),
				activityDays, activityInterval, activitySteps, activitySteps >> 8));
		on(0x25, f -> {
			activityTimes = String.format("%02x:%02x-%02x:%02x", f[1], f[2], f[3], f[4]);
			activityDays = f[5] & 0xff;
			activityInterval = f[6] & 0xff;
			activitySteps = (f[7] & 0xff) | (f[8] & 0xff) << 8;
			return reply(0x25);
		});
	}

	/**
	 * One 20-byte frame per record of the page: 2F, 100 on a page's last record when more follow
	 * (else 0), yy MM dd HH mm, the 12 rates; after the last record of all, 2F FF.
	 */
	private void heartPage(int page) {
		List<String> times = new ArrayList<>(heartHistory.keySet());
		int from = Math.min(page * heartPage, times.size()), to = Math.min(from + heartPage, times.size());
		for (int i = from; i < to; i++) {
			String time = times.get(i);
			final byte[] frame = new byte[20];
			frame[0] = 0x2F;
			frame[1] = (byte) (i == to - 1 && to < times.size() ? 100 : 0);
			for (int j = 0; j < 5; j++) {
				frame[2 + j] = (byte) bcd(time, j * 3);
			}
			for (int j = 0; j < 12; j++) {
				frame[7 + j] = (byte) heartHistory.get(time)[j];
			}
			handler.post(() -> notifyApp(frame));
		}
		if (to == times.size()) {
			send(0x2F, 0xFF);
		}
	}

	/** The two digits at index in the text as one BCD byte: "08:30" at 3 gives 0x30. */
	private static int bcd(String text, int index) {
		return Integer.parseInt(text.substring(index, index + 2), 16);
	}

	/** Adds or replaces the case of one command. */
	public void on(int command, Function<byte[], byte[]> answer) {
		commands.put(command & 0xff, answer);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Sends a frame of its own (e.g. the shutter button AA BB CC, or 62 to ask for the time): 16 bytes, checksum in [15]. */
	public void send(int... bytes) {
		final byte[] frame = reply(bytes);
		handler.post(() -> notifyApp(frame));
	}

	/** The link drops as when the bracelet goes off or out of range for a moment. */
	public void dropLink() {
		if (connected) {
			((ShadowBluetoothGatt) shadowOf(gatt)).notifyDisconnection(address);
		}
	}

	/** A 16-byte frame holding these bytes from [0], checksum in [15]. */
	public static byte[] reply(int... bytes) {
		byte[] frame = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		frame[15] = checksum(frame);
		return frame;
	}

	private static byte checksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += frame[i];
		}
		return (byte) sum;
	}

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	/** The advertisement: flags, manufacturer data whose bytes 15..17 of the record are the model, then the name. */
	public byte[] scanRecord() {
		byte[] record = new byte[62];
		byte[] text = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] head = { 2, 1, 6, 14, (byte) 0xFF };
		System.arraycopy(head, 0, record, 0, head.length);
		System.arraycopy(model, 0, record, 15, 3);
		record[18] = (byte) (text.length + 1);
		record[19] = 0x09;
		System.arraycopy(text, 0, record, 20, Math.min(text.length, record.length - 20));
		return record;
	}

	private void advertise() {
		if (inRange && !connected) {
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
				scan.onLeScan(device, rssi, scanRecord());
			}
		}
		handler.postDelayed(this::advertise, ADVERTISE_MILLIS);
	}

	private void accept(BluetoothGatt newGatt) {
		if (!inRange) {
			return;
		}
		ShadowBluetoothGatt shadow = (ShadowBluetoothGatt) shadowOf(newGatt);
		gatt = newGatt;
		app = shadow.getGattCallback();
		shadow.setGattCallback(link);
		shadow.addDiscoverableService(service);
		// Connected a moment later, as over the air; the app has its BluetoothGatt by then.
		handler.post(() -> shadow.notifyConnection(address));
	}

	private void answer(byte[] frame) {
		written.add(frame);
		Function<byte[], byte[]> command = frame.length == 16 ? commands.get(frame[0] & 0xff) : null;
		if (command == null || frame[15] != checksum(frame)) {
			return;
		}
		final byte[] reply = command.apply(frame);
		if (reply != null) {
			handler.post(() -> notifyApp(reply));
		}
	}

	private void notifyApp(byte[] frame) {
		if (connected && notifying) {
			app.onCharacteristicChanged(gatt, notify, frame);
		}
	}

	// Activity and sleep (jobs C1-C4): the days it counted, by days back from today (0 = today).
	// 09 is answered with today's totals; 43 <d> with the 96 15-minute slots of that day (43 F0 yy mm dd
	// slot ...), or 43 FF when it holds none; 07 <d> with its totals (07 00: steps and calories, 07 01:
	// distance and active minutes).
	public final Map<Integer, Day> days = new HashMap<>();

	/** A day it counted: calories in hundredths of a kcal, distance in 10 m, active minutes. */
	public static class Day {
		public int steps, calories, distance, minutes;
		/** Per 15-minute slot from 00:00: calories, steps and distance of a step slot. */
		public final int[] slotCalories = new int[96], slotSteps = new int[96], slotDistance = new int[96];
		/** Per slot: the eight motion values of a sleep slot (low values: deep sleep), or null for a step slot. */
		public final int[][] sleep = new int[96][];
	}

	{
		on(0x09, f -> { realTime = true; return sport(); });
		on(0x43, f -> {
			Day day = days.get((int) f[1]);
			if (day == null) {
				return reply(0x43, 0xFF);
			}
			int[] date = date(f[1]);
			for (int i = 0; i < 96; i++) {
				int[] m = day.sleep[i];
				send(m != null ? new int[] { 0x43, 0xF0, date[0], date[1], date[2], i, 0xFF, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7] }
						: new int[] { 0x43, 0xF0, date[0], date[1], date[2], i, 0, day.slotCalories[i], day.slotCalories[i] >> 8,
								day.slotSteps[i], day.slotSteps[i] >> 8, day.slotDistance[i], day.slotDistance[i] >> 8 });
			}
			return null;
		});
		on(0x07, f -> {
			Day day = day(f[1]);
			int[] date = date(f[1]);
			send(0x07, 0x00, 0, date[0], date[1], date[2], 0, day.steps >> 8, day.steps, 0, 0, 0,
					day.calories >> 16, day.calories >> 8, day.calories);
			return reply(0x07, 0x01, 0, date[0], date[1], date[2], 0, day.distance >> 8, day.distance,
					day.minutes >> 8, day.minutes);
		});
	}

	private Day day(int back) {
		Day day = days.get(back);
		return day != null ? day : new Day();
	}

	/** The date so many days back, as BCD yy, mm, dd. */
	private static int[] date(int back) {
		String[] ymd = java.time.LocalDate.now().minusDays(back).format(java.time.format.DateTimeFormatter.ofPattern("yy MM dd")).split(" ");
		return new int[] { Integer.parseInt(ymd[0], 16), Integer.parseInt(ymd[1], 16), Integer.parseInt(ymd[2], 16) };
	}

	/** Sits between the connection and the app's callback: sees what the app writes, then hands every event on. */
	private final BluetoothGattCallback link = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			notifying = false;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (descriptor.getCharacteristic() == notify) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (characteristic.getUuid().equals(WRITE)) {
				answer(characteristic.getValue().clone());
			}
			app.onCharacteristicWrite(g, characteristic, status);
		}
	};

	// PPG and ECG (jobs F1, F2, G1, G2): what the tester gives, and the cases of 77, 52, 53, 33, 99 and 98.
	/** Records the bracelet took by itself, sent by the 77 sync two to a frame: {yy, MM, dd, HH, mm, hr, hrv, fatigue, va}. */
	public final List<int[]> ppgRecords = new ArrayList<>();
	/** The PPG waveform 33 01 streams: ppgRate samples a second, nine to a 20-byte frame, again from its start at its end. */
	public short[] ppgWave = { 0 };
	public int ppgRate = 100;
	/** A measurement (52 01) lasts ppgSeconds: each second 52 sends its progress, hr and beat interval, then hrv and
	 *  fatigue; 53 (after 53 01) its progress, then va, bounce and wave height. */
	public int ppgSeconds = 30, ppgHr = 72, ppgInterval = 833, ppgHrv = 45, ppgFatigue = 30, ppgVa = 2, ppgBounce = 20, ppgHeight = 600;
	/** The ECG 99 streams: one raw byte a sample, 250 a second, 14 to a frame, again from its start; ecgHr in 94 each second. */
	public byte[] ecgWave = { 0 };
	public int ecgHr = 75;
	/** What it streams now: 0x33 the PPG waveform, 0x99 the ECG, 0 nothing. */
	public int streaming;
	private int second, sent;
	private boolean vaStarted;

	private static void record(byte[] frame, int at, int[] r) {
		for (int i = 0; i < 9; i++) {
			frame[at + i] = (byte) (r == null ? 0xFF : i < 5 ? Integer.parseInt(String.valueOf(r[i]), 16) : r[i]);
		}
	}

	private final Runnable measure = new Runnable() {
		@Override
		public void run() {
			boolean done = ++second >= ppgSeconds;
			int progress = done ? -120 : 100 * second / ppgSeconds;
			boolean littleEndian = model[1] == 0x70;
			for (int n = 0; streaming == 0x33 && n < ppgRate / 9; n++) {
				byte[] frame = new byte[20];
				frame[0] = 0x33;
				for (int i = 0; i < 9; i++) {
					short sample = ppgWave[sent++ % ppgWave.length];
					frame[1 + 2 * i] = (byte) (littleEndian ? sample : sample >> 8);
					frame[2 + 2 * i] = (byte) (littleEndian ? sample >> 8 : sample);
				}
				notifyApp(frame);
			}
			notifyApp(done ? reply(0x52, progress, ppgHrv >> 8, ppgHrv, ppgHr, 0, 0, 0, 0, 0, ppgFatigue)
					: reply(0x52, progress, ppgInterval >> 8, ppgInterval, ppgHr));
			if (vaStarted) {
				notifyApp(done ? reply(0x53, progress, ppgBounce, 0, 0, ppgHeight >> 8, ppgHeight, ppgVa) : reply(0x53, progress));
			}
			if (!done) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final Runnable ecg = new Runnable() {
		@Override
		public void run() {
			notifyApp(reply(0x94, ecgHr));
			for (second++; sent < second * 250; sent += 14) {
				byte[] frame = new byte[14];
				for (int i = 0; i < 14; i++) {
					frame[i] = ecgWave[(sent + i) % ecgWave.length];
				}
				notifyApp(frame);
			}
			handler.postDelayed(this, 1000);
		}
	};

	{
		on(0x77, f -> {
			for (int i = 0; i < ppgRecords.size(); i += 2) {
				byte[] frame = new byte[20];
				frame[0] = 0x77;
				record(frame, 1, ppgRecords.get(i));
				record(frame, 10, i + 1 < ppgRecords.size() ? ppgRecords.get(i + 1) : null);
				handler.post(() -> notifyApp(frame));
			}
			byte[] end = new byte[20];
			Arrays.fill(end, 0, 10, (byte) 0xFF);
			end[0] = 0x77;
			end[19] = 0x65;
			return end;
		});
		on(0x52, f -> {
			handler.removeCallbacks(measure);
			if (f[1] == 0) {
				return null;
			}
			second = 0;
			vaStarted = false;
			handler.postDelayed(measure, 1000);
			return reply(0x52, 0, ppgInterval >> 8, ppgInterval, ppgHr);
		});
		on(0x53, f -> (vaStarted = f[1] != 0) ? reply(0x53) : null);
		on(0x33, f -> { streaming = f[1] == 0 ? 0 : 0x33; return null; });
		on(0x99, f -> { streaming = 0x99; second = sent = 0; handler.removeCallbacks(ecg); handler.postDelayed(ecg, 1000); return null; });
		on(0x98, f -> { streaming = 0; handler.removeCallbacks(ecg); return null; });
	}

	// Profile and firmware (jobs K1, L1, L2).
	/** The profile (02 sets it with male, age, height and weight above): the stride in cm. */
	public int stride = 53;
	/** The firmware version it reports, four bytes. */
	public int[] firmware = { 1, 2, 3, 4 };
	/** Its bootloader once started: "DfuTarg" at the next address; null before. */
	public BluetoothDevice bootloader;

	/**
	 * The bootloader advertises and takes a connection, but a plain stand-in can't take a firmware: the services it
	 * shows hold no DFU service.
	 */
	private void startBootloader() {
		String mac = String.format("%s%02X", address.substring(0, 15), (Integer.parseInt(address.substring(15), 16) + 1) & 0xff);
		bootloader = adapter.getRemoteDevice(mac);
		shadowOf(bootloader).setName("DfuTarg");
		shadowOf(bootloader).setGattConnectionInterceptor(g -> {
			ShadowBluetoothGatt shadow = (ShadowBluetoothGatt) shadowOf(g);
			shadow.addDiscoverableService(new BluetoothGattService(uuid("1801"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
			handler.post(() -> shadow.notifyConnection(mac));
		});
		handler.post(this::advertiseBootloader);
	}

	private void advertiseBootloader() {
		byte[] record = new byte[31];
		record[0] = 8;
		record[1] = 0x09;
		System.arraycopy("DfuTarg".getBytes(java.nio.charset.StandardCharsets.UTF_8), 0, record, 2, 7);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(bootloader, rssi, record);
		}
		handler.postDelayed(this::advertiseBootloader, ADVERTISE_MILLIS);
	}
}
