package com.zallelin.nologin.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The app's one GATT client. Bledevice binds it and hands it the address to connect to; every
 * state change and every notified value is sent out as a broadcast with the actions below.
 */
public class BleService extends Service {
	private static final String TAG = "BleService";

	public static final String ACTION_GATT_CONNECTING = "com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTING";
	public static final String ACTION_GATT_CONNECTED = "com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.youhong.teethcare.ble.service.EXTRA_DATA";
	/**
	 * Sent once the notification descriptor has been written; the screens treat it as "connected".
	 */
	public static final String ACTION_DESCRIPTOR_WRITE = "onDescriptorWrite";

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private String deviceAddress;
	private boolean needReconnect = true;

	/**
	 * Frames of writeValue(characteristic, queue) still to be written, one per onCharacteristicWrite.
	 */
	private Queue<byte[]> writeQueue;
	private BluetoothGattCharacteristic queueCharacteristic;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Connects to the device with this address from scratch, dropping any earlier connection. A
	 * lost link is reconnected until disconnect() or setNeedReconnect(false).
	 */
	public void initBluetoothDevice(String address, Context context) {
		if (!initAdapter(context) || address == null) {
			return;
		}
		needReconnect = true;
		close();
		deviceAddress = address;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		broadcastUpdate(ACTION_GATT_CONNECTING);
		bluetoothGatt = device.connectGatt(context, false, gattCallback);
	}

	/**
	 * Reconnects the existing connection object when it is for the same address, else connects
	 * as initBluetoothDevice does.
	 */
	public void ReccnnectBluetoothDevice(String address, Context context) {
		if (bluetoothGatt != null && address != null && address.equals(deviceAddress)) {
			needReconnect = true;
			broadcastUpdate(ACTION_GATT_CONNECTING);
			bluetoothGatt.connect();
		} else {
			initBluetoothDevice(address, context);
		}
	}

	/**
	 * A disconnect asked for here is final: the link is not reconnected afterwards.
	 */
	public void disconnect() {
		needReconnect = false;
		writeQueue = null;
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	public void setNeedReconnect(boolean needReconnect) {
		this.needReconnect = needReconnect;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null) {
			return null;
		}
		return bluetoothGatt.getServices();
	}

	/**
	 * The device argument is not needed: the service talks to the one device it is connected to.
	 */
	public void readValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Writes the value already set on the characteristic.
	 */
	public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Writes the frames of the queue one after another: the next one goes out when the previous
	 * write is reported in onCharacteristicWrite. The queue is emptied on the way.
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic, Queue<byte[]> queue) {
		queueCharacteristic = characteristic;
		writeQueue = queue;
		writeNextFrame();
	}

	private void writeNextFrame() {
		if (writeQueue == null || bluetoothGatt == null) {
			return;
		}
		byte[] frame = writeQueue.poll();
		if (frame == null) {
			writeQueue = null;
			return;
		}
		queueCharacteristic.setValue(frame);
		bluetoothGatt.writeCharacteristic(queueCharacteristic);
	}

	/**
	 * Turns notifications on or off locally and writes the matching value to the characteristic's
	 * configuration descriptor (0x2902); "onDescriptorWrite" is broadcast when that write is done.
	 */
	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	private boolean initAdapter(Context context) {
		if (bluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				bluetoothAdapter = manager.getAdapter();
			}
		}
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Bluetooth is not available");
			return false;
		}
		return true;
	}

	private void close() {
		writeQueue = null;
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastData(byte[] value) {
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_DATA, value);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			// Callbacks of an earlier, already replaced connection are ignored.
			if (gatt != bluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				writeQueue = null;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				if (needReconnect) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (needReconnect && gatt == bluetoothGatt) {
								broadcastUpdate(ACTION_GATT_CONNECTING);
								gatt.connect();
							}
						}
					});
				} else {
					close();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt == bluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (gatt == bluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DESCRIPTOR_WRITE);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			if (gatt == bluetoothGatt && characteristic == queueCharacteristic) {
				writeNextFrame();
			}
		}

		// Android 13 and later call the forms that carry the value; older versions call the forms
		// that leave it in the characteristic.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value) {
			broadcastData(value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastData(characteristic.getValue());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(value);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(characteristic.getValue());
			}
		}
	};
}
