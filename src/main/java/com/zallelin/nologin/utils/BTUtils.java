/*
 * Reports whether a given Bluetooth device has a GATT connection, as seen by the system
 * BluetoothManager.
 */
package com.zallelin.nologin.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BTUtils {
	
	public static boolean isBluetoothConnected(BluetoothDevice bdev,Context context){
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bm.getAdapter();
		// A null adapter means the phone has no Bluetooth support, so the answer is false.
		if (mBluetoothAdapter == null) {
			return false;
		} else {
			int i= bm.getConnectionState(bdev, BluetoothGatt.GATT);
			// Any state other than disconnected counts as connected, so connecting and
			// disconnecting both return true.
			if (i != BluetoothProfile.STATE_DISCONNECTED) {
				return true;
			}else{
				return false;
			}
		}
	}
}
