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
	// answered with the counters, which it then sends (09) as they grow; 0A switches it off; 19 01
	// starts heart-rate measuring and 2C asks for the value.
	/** The day's counters: steps, calories (hundredths) and distance (10 m units). */
	public int steps, calories, distance;
	public int heartRate = 72;
	public boolean realTime;

	{
		on(0x09, f -> { realTime = true; return sport(); });
		on(0x0A, f -> { realTime = false; return reply(0x0A); });
		on(0x19, f -> reply(0x19, f[1]));
		on(0x2C, f -> reply(0x2C, heartRate));
	}

	/** Walking with it on: adds to the counters and, in real-time mode, sends them. */
	public void walk(int steps, int calories, int distance) {
		this.steps += steps;
		this.calories += calories;
		this.distance += distance;
		if (realTime) {
			final byte[] frame = sport();
			handler.post(() -> notifyApp(frame));
		}
	}

	private byte[] sport() {
		return reply(0x09, steps >> 16, steps >> 8, steps, 0, 0, 0, calories >> 16, calories >> 8, calories,
				distance >> 16, distance >> 8, distance);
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
		on(0x42, f -> reply(0x42, male, age, height, weight));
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
}
