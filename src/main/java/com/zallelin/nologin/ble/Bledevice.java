/*
 * Wraps one BLE peripheral for the app. Constructing an instance registers a broadcast receiver
 * for GATT events and binds BleService, and once the binding arrives the service is asked to open
 * the stored MAC. When a services-discovered broadcast arrives while the service reports that same
 * address, the receiver scans every characteristic. It keeps the ones whose UUID text contains
 * "fff6" and "fff7", enables notification on the latter and marks the device connected. Reads,
 * writes and notification changes go to the bound service, and exitAll undoes the receiver and
 * binding set up in the constructor.
 */
package com.zallelin.nologin.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zallelin.nologin.utils.MyLog;

import java.util.List;
import java.util.Queue;

public abstract class Bledevice {

	protected Context context =  null;
	protected BleService bleService = null;
	public String deviceName = null;			
	public String deviceMac = null;				
	public BluetoothDevice device = null;		
	/**
	 * Set true only by the receiver once the fff7 characteristic is found, and cleared by a
	 * disconnect broadcast or disconnectedDevice. It means discovery reached that characteristic,
	 * not just that a link exists.
	 */
	private boolean isConncted = false;	
	public BluetoothGattCharacteristic shujuCharateristic;			
	public BluetoothGattCharacteristic shishiCharateristic;			
    public int bleDeviceType;                                         
	private boolean isAuto = false;
	private MyBroadcastReceiver gattUpdateRecevice;
	protected void discoverCharacteristicsFromService() {
	}

	/**
	 * serviceConnection is already assigned here because field initializers run before a
	 * constructor body, so the bind can use it. The service connects later and asynchronously, and
	 * bleService stays null until then.
	 */
	public Bledevice(Context context, String deviceMac) {
		this.deviceMac = deviceMac;
		this.context = context;
		registerReceiver();
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * Null until the first bind, and both constructors set it, so initServiceIntent does nothing
	 * on a constructed object.
	 */
	Intent serviceIntent; 
	public Bledevice(Context context) {
		this.context = context;
		MyLog.i("init device");
		registerReceiver();
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	
	public void initServiceIntent(){
		if(serviceIntent == null){
			serviceIntent = new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects BleService to hand back its LocalBinder. With no MAC yet, as after
			// the one-argument constructor, no device is opened until a caller supplies one.
			bleService = ((BleService.LocalBinder)service).getService();
			if(deviceMac!=null){
				bleService.initBluetoothDevice(deviceMac, context);
			}
		}
	};
	public boolean isConnected(){
		return isConncted;
		
	}
	public void reConnected(){
		if(bleService!=null){
			bleService.ReccnnectBluetoothDevice(deviceMac, context);
		}
	}

	public void readValue(final BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("readValue characteristic is null");
			return;
		}
		bleService.readValue(device, characteristic);
	}

	public void writeValue(final BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("writeValue characteristic is null");
			return;
		}
		if(bleService!=null){
			bleService.writeValue(device, characteristic);
		}
	}
	/**
	 * Hands the whole queue of byte arrays to the service, which gets no device argument, unlike
	 * the single-write overload.
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic,Queue<byte[]> queues){
		if (characteristic == null) {
			MyLog.e("writeValue characteristic is null");
			return;
		}
		if(bleService!=null){
			bleService.writeValue(characteristic, queues);
		}
		
	}
	public void setCharacteristicNotification(
			final BluetoothGattCharacteristic characteristic, final boolean enabled) {
		if (characteristic == null) {
			MyLog.e("Notification characteristic is null");
			return;
		}
		MyLog.i("set Notification ");
		bleService.setCharacteristicNotification(device, characteristic, enabled);
	}

	/**
	 * Also turns off the service's reconnect so the drop stays in effect. Nothing changes while
	 * the service is not yet bound.
	 */
	public void disconnectedDevice() {
		if (bleService != null) {
			bleService.disconnect();
			bleService.setNeedReconnect(false);
			isConncted = false;
		}
	}

	/**
	 * Call once when the device is discarded: it unregisters the receiver made in the constructor
	 * and unbinds. The disconnect is sent only if discovery had marked the device connected.
	 */
	public void exitAll(){
		ungisterReceiver();
		if(bleService!=null && isConncted){
			bleService.disconnect();
		}
		if(serviceConnection!=null){
			context.unbindService(serviceConnection);
		}
	}
	/**
	 * These action strings must match what BleService broadcasts; the receiver below acts on only
	 * two of them.
	 */
	protected IntentFilter bleIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.RSSI");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTING");
		return intentFilter;
		
	}
	/**
	 * Called by both constructors. A further call replaces the stored receiver, and
	 * ungisterReceiver unregisters only the stored one.
	 */
	public void registerReceiver(){
		gattUpdateRecevice = new MyBroadcastReceiver();
		context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
	}
	public void ungisterReceiver(){
		context.unregisterReceiver(gattUpdateRecevice);
	}
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {	
				if(bleService!=null){
					String mac = bleService.getDeviceAddress();
					// The address is read from the service rather than the intent and compared
					// with this object's MAC, so discovery for another device is ignored.
					if (mac != null && mac.equals(deviceMac)) {
						final List<BluetoothGattService> gattServices = bleService.getSupportedGattServices();
						if (gattServices != null) {
							for (BluetoothGattService gattService : gattServices) {
								List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
								for (BluetoothGattCharacteristic characteristic : characteristics) {
									// Matching is a substring test on the UUID text, and when
									// several characteristics match, the last one seen wins.
									// isConncted becomes true only if an fff7 characteristic
									// exists.
									if (characteristic.getUuid().toString().contains("fff6")) {
										shujuCharateristic = characteristic;
									}
									else if (characteristic.getUuid().toString().contains("fff7")) {
										shishiCharateristic = characteristic;
										setCharacteristicNotification(characteristic, true);
										
										isConncted = true;
									}
									
								}
							}
						}
					
					}
				}
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
				// Any disconnect broadcast clears the flag, whatever device it concerns.
				isConncted = false;
				
			}
		}
	}
}
