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
	/** False: out of range or off: it neither advertises nor accepts a connection. */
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

		adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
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
		on(0x09, f -> {
			Day today = day(0);
			return reply(0x09, today.steps >> 16, today.steps >> 8, today.steps, 0, 0, 0, today.calories >> 16,
					today.calories >> 8, today.calories, today.distance >> 16, today.distance >> 8, today.distance,
					today.minutes >> 8, today.minutes);
		});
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
}
