/*
 * Shows a dialog-sized window that runs a Bluetooth LE scan, lists nearby bracelets whose
 * advertised name or bytes match a known model, and returns the one the user taps. onCreate sizes
 * the window, binds the views, starts the scan and arms a 10-second check that shows the not-found
 * panel if nothing was listed; startScan also arms its own 20-second stop. Each scan result is
 * handled on the UI thread, filtered, classified into a model string and added to
 * ScanDeviceAdapter. Tapping a row stops the scan, saves the address, name and model, and finishes
 * with the device in the result intent.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView lv;
	Button btn;
	private BluetoothAdapter mBluetoothAdapter;
	private ScanDeviceAdapter deviceAdapter;
	/**
	 * Preference keys; DEVICE_NAME is written by onItemClick and startConnect, DEVICE_TYPE by
	 * startConnect.
	 */
	private String DEVICE_NAME = "device_name";
	private String DEVICE_TYPE = "device_type";
	private String DEVICE_CHANGE = "device_change";

	/**
	 * 控制扫描的定时器
	 */
	Handler mHandler = new Handler();
	/**
	 * 是否正在扫描
	 */
	boolean isScanning = false;
	/**
	 * Opened on "zallelin_userinfo" in onCreate; holds the chosen device's address and name.
	 */
	private SharePrefenceUtils spUtils;
	LinearLayout ll_deviceList, ll_notFound;
	ImageView iv_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);

		// 获取SharePrefenceUtils对象
		spUtils = new SharePrefenceUtils(getApplicationContext(), "zallelin_userinfo");

		// 调整弹出窗口大小
		int screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		int screen_height = this.getWindowManager().getDefaultDisplay().getHeight();
		WindowManager.LayoutParams layouts = this.getWindow().getAttributes();
		layouts.gravity = Gravity.CENTER;

		// The window is centered at 85% of screen width and 60% of height; for example, a
		// 1080x1920 screen gives 918x1152.
		layouts.height = (int) (0.6f * screen_height);
		layouts.width = (int) (0.85f * screen_width);

		getViews();

		/**
		 * 蓝牙管理设置
		 */
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// The adapter starts empty; the scan callback fills it, and its count decides the
		// 10-second not-found check.
		deviceAdapter = new ScanDeviceAdapter(this, null);
		lv.setAdapter(deviceAdapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");

		// 开始扫描
		startScan(true);

		// 10秒后没有获取到设备则关闭扫描
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 10 s after creation: if no device passed the filter, the scan is stopped
				// early and the list panel is replaced by the not-found panel; if any device was
				// listed, the scan keeps running until the 20-second stop from startScan.
				if (deviceAdapter.getCount() == 0) {
					startScan(false);

					// 没有连接到设备的UI提示
					ll_deviceList.setVisibility(View.GONE);
					ll_notFound.setVisibility(View.VISIBLE);
				}
			}
		}, 10 * 1000);

	}

	/**
	 * 开启扫描
	 * 
	 * @param enable
	 */
	private void startScan(boolean enable) {
		// Enabling posts a 20-second auto-stop before starting, so every started scan ends even if
		// nothing else stops it, and clears the list so a restart holds no stale rows; isScanning
		// follows the last start or stop and is read by onDestroy and startConnect.
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					isScanning = false;
				}
			}, 20 * 1000);
			deviceAdapter.clear();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScanning = true;
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}

	String abc = "asdsadasd";
	/**
	 * The platform calls this for each advertisement, possibly off the main thread, so all work is
	 * posted to the UI thread where the adapter is changed.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String deviceName = Tools.decodeDeviceName(scanRecord);

					// Bytes 15 to 17 of the raw scan record are the model bytes compared below, so
					// the record must be at least 18 bytes long.
					byte firstByte = scanRecord[15];
					byte secondByte = scanRecord[16];
					byte thirdByte = scanRecord[17];
					Log.e("Name:Type", deviceName + ":" + Util.Show20Hexes(new byte[] { firstByte })
							+ Util.Show20Hexes(new byte[] { secondByte }) + Util.Show20Hexes(new byte[] { thirdByte }));
					// Results below -120 dBm are dropped, and so are devices whose name decodes to
					// empty.
					int rang = -120;
					if (rssi >= rang) {
						if (!TextUtils.isEmpty(deviceName)) {
							int deviceType = (firstByte << 8) + secondByte;
							String model = "";
							// Branches are tried in order, so name matches such as "vc" or
							// "bitmore" win over the byte checks, and the 1668-05 and 1668-06
							// checks must stay ahead of the plain 1668 check: bytes 0x16 0x68 0x05
							// give "1668-05", while 0x16 0x68 0x07 falls through to "1668".
							if (deviceName.toLowerCase().contains("vc")) {
								model = "1751-06";
							} else if (deviceName.toLowerCase().contains("bitmore")) {
								model = "1632";
							} else if (firstByte == (byte) 0x17 && secondByte == 0x51) {
								model = "1751";
							} else if (firstByte == (byte) 0x17 && secondByte == 0x70) {
								model = "1770";
							} else if ((firstByte == (byte) 0xb0 && secondByte == 0x05) || deviceName.contains("005")) {
								model = "b005";
							} else if (firstByte == (byte) 0x16 && secondByte == 0x68 && thirdByte == 0x05) {
								model = "1668-05";
							} else if (firstByte == (byte) 0x16 && secondByte == 0x68 && thirdByte == 0x06) {
								model = "1668-06";
							} else if ((firstByte == (byte) 0x16 && secondByte == 0x68) || deviceName.contains("1668")) {
								model = "1668";
							} else if (firstByte == (byte) 0x16 && secondByte == 0x38) {
								model = "1638";
							} else if (deviceName.contains("1618")) {
								model = "1618";
							} else if (deviceName.contains("1631") || (firstByte == (byte) 0x16 && secondByte == 0x31)) {
								model = "1631";
							} else if (deviceName.toLowerCase().contains("j-style")
									|| deviceName.toLowerCase().contains("zallelin")
									|| deviceName.toLowerCase().contains("1632")) {
								model = "1632";
							} else if (deviceName.contains("1810") || (firstByte == (byte) 0x18 && secondByte == 0x10)) {
								model = "1810";
							} else if (firstByte == (byte) 0x16 && secondByte == 0x32 && thirdByte == (byte) 0x08) {
								model = "1632-08";
							} else if (firstByte == (byte) 0x16 && secondByte == 0x32) {
								model = "1632";
							} else {

								// An advertisement matching none of the models is not listed.
								return;
							}
							// The decoded name and model stored here are what onItemClick and
							// startConnect read back through getName and getDeviceType.
							deviceAdapter.addDevice(device, rssi, deviceName, model);

						}
					}

				}
			});
		}
	};
	/**
	 * Created only by startConntDialog; onDestroy dismisses it when it exists.
	 */
	ProgressDialog progressDialog;

	/**
	 * 初始化控件
	 */
	private void getViews() {
		// Binds the list, the button, the close icon and the two panels the 10-second check
		// switches between; the button stops the scan before finishing, while the close icon
		// finishes directly and leaves the stop to onDestroy.
		lv = (ListView) findViewById(R.id.deviceManager_lv);
		lv.setOnItemClickListener(this);
		btn = (Button) findViewById(R.id.deviceManager_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan(false);
				finish();
			}
		});

		ll_deviceList = (LinearLayout) findViewById(R.id.deviceManager_ll1);
		ll_notFound = (LinearLayout) findViewById(R.id.deviceManager_ll_notfound);

		iv_close = (ImageView) findViewById(R.id.deviceManager_iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && !this.isDestroyed()) {
			progressDialog.dismiss();
		}
		// Pending scan and watchdog timers are cancelled so they cannot run after the activity is
		// gone; a scan still running is stopped here, as the cancelled timer would have done.
		if (isScanning) {
			startScan(false);
		}
		mHandler.removeCallbacksAndMessages(null);
		watchDogs.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The scan is stopped first so no callback changes the adapter while the tapped row is
		// read. The address, a null "lastDay" entry and the name go to preferences, and the model
		// string goes to Common.userInfo, which syncToLocal then saves; the caller receives the
		// BluetoothDevice under the "device" extra with RESULT_OK.
		startScan(false);
		BluetoothDevice mDevice = deviceAdapter.getItem(position);
		spUtils.setSpString("address", mDevice.getAddress());
		spUtils.setSpString("lastDay", null);
		spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(mDevice));
		Common.userInfo.setDeviceType(deviceAdapter.getDeviceType(mDevice));
		Log.e("Cnnected Device Type:", deviceAdapter.getDeviceType(mDevice));
		Common.userInfo.syncToLocal(getApplicationContext());
		startScan(false);

		Intent return_intent = new Intent();
		return_intent.putExtra("device", mDevice);
		setResult(RESULT_OK, return_intent);
		DeviceManagerActivity.this.finish();
	}

	/**
	 * The dialog is not cancelable, so the user cannot dismiss it; the connect watchdog hides it
	 * and onDestroy dismisses it.
	 */
	private void startConntDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 开始连接设备
	 * 
	 * @param device
	 */
	protected void startConnect(BluetoothDevice device) {
		// Shows the connecting dialog, then either asks HomeActivity's shared BraceletDevice to
		// connect to this address or creates one if none exists. A 20-second watchdog on watchDogs
		// hides the dialog and shows a failure toast. The address, the name (or "Unkown Device"
		// when the adapter has none) and the type are stored afterwards, and a running scan is
		// stopped.
		startConntDialog();
		int deviceType = 0;
		if (deviceType == 4) {
			Frangmentj087.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
		} else {
			if (HomeActivity.mDevice == null) {
				HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
			} else {
				HomeActivity.mDevice.connected(device.getAddress());
			}

			watchDogs.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.hide();
					Toast.makeText(getApplicationContext(),
							DeviceManagerActivity.this.getResources().getString(R.string.connected_failed),
							Toast.LENGTH_SHORT).show();
				}
			}, 20 * 1000);
		}

		// 得到设备的名字后存放到sp中
		spUtils.setSpString("address", device.getAddress());
		if (TextUtils.isEmpty(deviceAdapter.getName(device))) {
			spUtils.setSpString(DEVICE_NAME, "Unkown Device");
		} else {
			spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(device));
		}
		spUtils.setSpInteger(DEVICE_TYPE, deviceType);
		if (isScanning) {
			startScan(false);
		}

	}

	/**
	 * Holds only the connect watchdog; onDestroy clears it together with mHandler.
	 */
	Handler watchDogs = new Handler() {
	};

}
