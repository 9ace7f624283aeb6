/*
 * Bracelet form of Bledevice that lets callers set the MAC after construction. It writes raw bytes
 * to the fff6 characteristic and drops data until discovery marks the device connected.
 */
package com.zallelin.nologin.ble;

import android.content.Context;

import java.util.Queue;

public class BraceletDevice extends Bledevice {
	
	public BraceletDevice(Context context, String deviceMac) {
		super(context, deviceMac);
		
	}

	public BraceletDevice(Context context) {
		super(context);
		
	} 

	/**
	 * Opens the device at once if the service is bound. Otherwise it relies on onServiceConnected
	 * reading this updated deviceMac when the pending binding completes.
	 */
	public void connected(String deviceMac) {
		this.deviceMac = deviceMac;
		if(bleService!=null){
			bleService.initBluetoothDevice(deviceMac, context);
		}else{
			initServiceIntent();
		}
		
	}

	public void sendData(byte[] data) {
		if (shujuCharateristic != null && isConnected()) {
			shujuCharateristic.setValue(data);
			writeValue(shujuCharateristic);
		}
	}
	
	public void writeQueue(Queue<byte[]> requests) {
		if (shujuCharateristic != null && isConnected()) {
			writeValue(shujuCharateristic,requests);
		}
	}

}
