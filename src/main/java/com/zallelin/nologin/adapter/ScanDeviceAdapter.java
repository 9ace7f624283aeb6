/*
 * Supplies rows for a list of Bluetooth devices found during a scan. Callers feed each result
 * through addDevice, which keeps the device in an ordered list and records its signal strength,
 * name and type string in maps keyed by the device. getView then reads those maps to fill each row
 * with the name, the address, a three-level signal icon and a model icon. clear empties only the
 * ordered list, so the maps keep old entries until a later addDevice of the same device overwrites
 * them.
 */
package com.zallelin.nologin.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDeviceAdapter extends BaseAdapter {
	/**
	 * Sets the display order: getCount, getItem and getView index into this list, and its elements
	 * are the keys for the three maps below.
	 */
	private ArrayList<BluetoothDevice> devices;
	private HashMap<BluetoothDevice, Integer> rssis;
	private HashMap<BluetoothDevice, String> names;
	private HashMap<BluetoothDevice, String> devTypes;
	private LayoutInflater mInflator;
	/**
	 * Used in getView to load the drawables for the signal and model icons.
	 */
	Context context;
	/**
	 * 扫描设备 的adapter
	 * 
	 * @param context
	 * @param device
	 *            设备集合
	 */
	public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> device) {
		// Starts with an empty list, so rows appear only through addDevice.
		super();
		devices = new ArrayList<BluetoothDevice>();
		mInflator = LayoutInflater.from(context);
		rssis = new HashMap<BluetoothDevice, Integer>();
		names = new HashMap<BluetoothDevice, String>();
		devTypes = new HashMap<BluetoothDevice, String>();
		this.context=context;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BluetoothDevice getItem(int i) {
		return devices.get(i);
	}

	public String getName(BluetoothDevice device) {
		return names.get(device);
	}

	public String getDeviceType(BluetoothDevice device) {
		return devTypes.get(device);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled row carries its ViewHolder as the view tag, so findViewById runs only when a
		// row is first inflated.
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_device, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceAddress = (TextView) view
					.findViewById(R.id.device_address);
			viewHolder.deviceName = (TextView) view
					.findViewById(R.id.device_name);
			viewHolder.iv_rssi= (ImageView) view
					.findViewById(R.id.device_rssi);;
			viewHolder.iv_icon = (ImageView) view
					.findViewById(R.id.device_icon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BluetoothDevice device = devices.get(i);
		final String deviceName = names.get(device);
		// A null or empty recorded name shows a fixed placeholder text instead.
		if (deviceName != null && deviceName.length() > 0)
			viewHolder.deviceName.setText(deviceName);
		else
			viewHolder.deviceName.setText("Unkown Device");
		viewHolder.deviceAddress.setText(device.getAddress());
		int rssi=rssis.get(device);
		// Splits signal strength into three bands in dBm. Above -65 picks icon_rssi3 and below -95
		// picks icon_rssi1. Anything from -95 to -65 inclusive picks icon_rssi2: for example -70
		// falls into the middle band, and so does -65 itself, because the test is strict.
		if (rssi> -65)
		{

			viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi3));
		}
		else if (rssi < -95)
		{
			viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi1));
		}
		else
		{
			viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi2));

		}

		// The type string is lowercased before matching, so "B005" and "b005" pick the same icon.
		// "1668" and "1668-05" share one drawable, and a type that matches no case sets no
		// drawable, so the image view keeps whatever it already shows.
		switch (devTypes.get(device).toLowerCase()) {
		case "b005":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_b005));
			break;
		case "1751":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1751));
			break;
		case "1770":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1770));
			break;
			case "1668-06":
				viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_06));
				break;
				case "1668-05":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_05));
			break;
		case "1668":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_05));
			break;
			case "1632":
				viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1632));
				break;
			case "1755":
				viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1755));
				break;
			case "1790":
				viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1790));
				break;

		default:				
			break;
		}

		return view;
	}

	static class ViewHolder {
		TextView deviceAddress;
		TextView deviceName;
		ImageView iv_rssi;
		ImageView iv_icon;
	}
	
	
	/**
	 * Empties only the ordered list. Names, signal values and types stay in the maps until the
	 * device is added again.
	 */
	public void clear() {
		devices.clear();
	}
	
	/**
	 * A device already in the list is ignored, so its first signal value, name and type stay in
	 * place. A new device is appended and the list is redrawn.
	 */
	public void addDevice(BluetoothDevice device, int rssi,String name,String deviceType) {
		if (!devices.contains(device)) {
			devices.add(device);
			rssis.put(device, rssi);
			names.put(device, name);
			devTypes.put(device, deviceType);
			notifyDataSetChanged();
		}
	}
}
