/*
 * Shows the bracelet's firmware and app versions, asks a server whether newer firmware exists,
 * downloads it and runs an over-the-air DFU, and also offers help, feedback, phone, privacy-page
 * and logout actions. checkUpdate sends a version query to the connected bracelet, mUpdateReceiver
 * reads the reply and queries the server off the UI thread, and the handler marks bt_ota when an
 * update is offered. Tapping bt_ota confirms, downUpdateFile saves the file and posts UPDATEPRED,
 * and startUpdate either starts DfuService at once or asks the bracelet to switch modes and scans
 * for its bootloader advertisement. DFU progress and error broadcasts return through
 * mDfuUpdateReceiver into updateProgressBar, and the shared handler carries worker-thread results
 * onto the UI thread.
 */
package com.zallelin.nologin.dfu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HelpActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.LoginActivity;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.json.JSONObject;

/**
 * Fragment that is also its own click listener for every button, including the two buttons inside
 * the phone dialog.
 */
public class OtaActivity extends Fragment implements View.OnClickListener{
	static final int REQUEST_ENABLE_BT = 2;
	private static final int SELECT_FILE_REQ = 1;
	private static final String EXTRA_URI = "uri";
	private static final String TAG = "OtaActivity";
	private BluetoothAdapter mAdapter;
	private Button bt_ota,bt_userPrivacy;
	private TextView bt_version;
	/**
	 * Copy of HomeActivity.mDevice taken once in onCreateView; startUpdate and the retry dialog
	 * use this copy, while checkUpdate and setValue read HomeActivity.mDevice directly.
	 */
	private BraceletDevice device;
	private TextView mTextPercentage;
	private ProgressBar mProgressBar;
	/**
	 * Full path of the firmware file, set by startUpdate and passed by sendHex as the DFU file
	 * path, so a sendHex call from the scan callback or the retry dialog relies on startUpdate
	 * having run first.
	 */
	private String mFilePath;
	/**
	 * Written by mUpdateReceiver on the UI thread and read by the server-query thread it starts:
	 * version is the hex text of the reported firmware and sendType is the model key sent to the
	 * server.
	 */
	protected String version,sendType;
	private Uri mFileStreamUri;
	private ProgressDialog dialog,downDialog;
	private MyTitleView titleView;
	private SharePrefenceUtils spUtils;
	private Button btn_logout;
	protected boolean isRest;
	/**
	 * Handler message codes for an update being offered, the file being ready, a failed download
	 * and a failed DFU.
	 */
	private int NEEDUPDATE=15;
	private int UPDATEPRED=14;
	private int TIMEOUT=13;
	private int UPDATE_FAILED = 12;
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005=2;
	private String DEVICE_TYPE = "device_type";
	/**
	 * Both set by the server-query thread when an update is offered; downUrl feeds startDfuOrNot,
	 * and new_version is shown after a successful transfer.
	 */
	private String downUrl;
	private String new_version;
	private int deviceType;
	private int mFileType;
	TextView tv_newestVersion;
	/**
	 * Created without a looper argument, so it binds to the thread that builds the fragment; the
	 * download and server threads post messages here instead of touching views themselves.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what==NEEDUPDATE){
				bt_ota.setText(getResources().getString(R.string.New_Version_Found));
				bt_ota.setTextColor(Color.parseColor("#f53535"));

			}else if(what==UPDATEPRED){
				// UPDATEPRED arrives once the file is on disk, whether freshly downloaded or
				// reused, and leads straight into startUpdate.
				if(!getActivity().isDestroyed()){
					downDialog.dismiss();
				}
				startUpdate();
			}else if(what==TIMEOUT){
				if(!getActivity().isDestroyed()){
					downDialog.dismiss();
				}
				// TIMEOUT is posted for any exception during the download, not only for timeouts.
				Toast.makeText(getActivity(),getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
			}else if(what == UPDATE_FAILED) {
				showReUpdateDialog();
			}
		}
	};
	/**
	 * Sent as the DFU file type; no code in this class changes it, so it stays at the application
	 * type.
	 */
	private int mFileTypeTmp = DfuBaseService.TYPE_APPLICATION;
	private TipsDialog phoneDialog;
	
	private String spName = "zallelin_userinfo";
	
	/**
	 * Cancels the wait dialog if no DFU connection has begun within 30 seconds of startUpdate;
	 * updateProgressBar removes it from the handler once the DFU service reports connecting.
	 */
	Runnable watchDog = new Runnable() {

		@Override
		public void run() {
			dialog.cancel();
		}
	};
	
	private URL url;
	int enable=0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ota, null);
		BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager.getAdapter();
		IntentFilter filter = new IntentFilter();
		// One filter is registered twice: with LocalBroadcastManager for mDfuUpdateReceiver and
		// with the activity context for mUpdateReceiver. Each receiver checks the action itself,
		// so actions meant for the other receiver are ignored.
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mDfuUpdateReceiver, filter);
		getActivity().registerReceiver(mUpdateReceiver, filter);
		// When no bracelet object exists yet, device stays null and startUpdate returns early.
		if(HomeActivity.mDevice!=null){
			device = HomeActivity.mDevice;
		}
		// spUtils must exist before initView, because initView calls checkUpdate, which reads it.
		spUtils = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		initView(view);
		return view;
	}
	
	
	/**
	 * Shown after a DFU error and not cancelable, so it closes only through OK. That button starts
	 * DfuService again with the default bootloader name, the saved bracelet address and the
	 * existing mFilePath.
	 */
	protected void showReUpdateDialog() {
		new AlertDialog.Builder(getActivity())
		.setMessage(getString(R.string.Click_to_upgrade))
		.setTitle(getResources().getString(R.string.Firmware_update_fail))
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				sendHex("DfuTarg", device.deviceMac);
			}
		}).create()
		.show();
	}
	private void initView(View view) {
		bt_userPrivacy = (Button) view.findViewById(R.id.bt_user_privacy);
		bt_userPrivacy.setOnClickListener(this);
		tv_newestVersion = (TextView) view.findViewById(R.id.ota_tv_newestVersion);
		btn_logout = (Button) view.findViewById(R.id.bt_about_logout);
		btn_logout.setOnClickListener(this);
		TextView bt_app_version = (TextView) view.findViewById(R.id.button_app_version);
		PackageManager manager = getActivity().getPackageManager();
        PackageInfo info;
		// If the package lookup fails, the app version text keeps its layout value.
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			bt_app_version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_ota);
		// The same ProgressDialog is reused: startUpdate shows it as a wait dialog, and
		// updateProgressBar retitles and reopens it when the DFU connects.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("Please wait.....");
		dialog.setCanceledOnTouchOutside(false);
		mTextPercentage = (TextView) view.findViewById(R.id.textviewProgress);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_file);
		bt_ota = (Button) view.findViewById(R.id.button_ota);
		bt_ota.setOnClickListener(this);
		bt_version = (TextView) view.findViewById(R.id.button_version);
		checkUpdate();
		Drawable drawable = getResources().getDrawable(R.drawable.menu_left_black);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

			@Override
			public void leftOnclick() {
				SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				menu.toggle();
			}
		});
		view.findViewById(R.id.bt_about_problem).setOnClickListener(this);
		view.findViewById(R.id.bt_about_advice).setOnClickListener(this);
		view.findViewById(R.id.bt_about_phone).setOnClickListener(this);
	}
	/**
	 * Sends raw bytes only while the shared bracelet is connected; otherwise the bytes are dropped
	 * without notice.
	 */
	private void setValue(byte[] send) {
		if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.sendData(send);

		}
	}
	/**
	 * Unregisters both receivers from onCreateView, each through the same manager or context it
	 * was registered with.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.unregisterReceiver(mDfuUpdateReceiver);
		getActivity().unregisterReceiver(mUpdateReceiver);
	}
	/**
	 * Each time the fragment becomes visible again, the bracelet is asked for its version so the
	 * update state is refreshed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			checkUpdate();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Also reloads deviceType from preferences. The version reply, if one comes, arrives later in
	 * mUpdateReceiver.
	 */
	private void checkUpdate(){
	
			deviceType = spUtils.getSpInteger(DEVICE_TYPE);
			if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
				HomeActivity.mDevice.sendData(SendData.checkNeedUpdate());
			}
	}

	/**
	 * Runs after UPDATEPRED. It returns with no feedback when the bracelet is missing or
	 * disconnected, and with a toast when the file named by the updatePath preference is absent.
	 */
	private void startUpdate(){
		if(device==null||!device.isConnected()){
			return;
		}
		mFilePath = ImageUtils.UPDATEPATH+spUtils.getSpString("updatePath");
		File file = new File(mFilePath);
		if(!file.exists()){
			Toast.makeText(getActivity(), getString(R.string.update_file_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		// The name comes from the adapter's record for the saved MAC. A name of DfuTarg, or
		// dfu1751 in any letter case, is treated as already being in DFU mode, so the DFU service
		// starts directly.
		String deviceName = mAdapter.getRemoteDevice(device.deviceMac).getName();
		if (deviceName != null && (deviceName.equals("DfuTarg")||deviceName.toLowerCase().equals("dfu1751"))) {
			sendHex(device.deviceName,device.deviceMac);

		} else {
			// request to enter DFU mode; the last byte holds the sum of the first 15
			byte[] send = new byte[16];
			send[0]=(byte) 0x47;
			send[1]=(byte) 0x55;
			send[2]=(byte) 0xAA;
			send[3]=(byte) 0x5A;
			send[4]=(byte) 0xA5;
			for(int i=5;i<15;i++){
				send[i]=(byte) 0x00;
			}
			int sum=0;
			// The sum adds signed byte values, so 0xAA counts as -86, and the cast keeps only the
			// low eight bits of the total.
			for(int i=0;i<15;i++){
				sum+=send[i];
			}
			send[15]=(byte) sum;
			device.sendData(send);
		}
		// Both branches then show the wait dialog, arm the 30-second watchdog and scan for a
		// bootloader advertisement.
		dialog.show();	
		handler.postDelayed(watchDog, 30000);
		startScan(true);
	}
	/**
	 * Hex text of the byte without padding and with sign extension: 0x0A gives "a" and 0x80 gives
	 * "ffffff80".
	 */
	private static String ByteToHexString(byte b) { 
		return Integer.toHexString(new Byte(b).intValue()); 
	} 
	/**
	 * progress holds either one of DfuBaseService's state constants or, in the default branch, a
	 * percentage or an error code depending on error.
	 */
	private void updateProgressBar(int progress, int part, int total, final boolean error) {
		switch (progress) {
		case DfuBaseService.PROGRESS_CONNECTING:
			// On connecting, the wait dialog is cancelled, the watchdog is removed, and the dialog
			// reopens under the update title with an indeterminate bar.
			dialog.cancel();
			handler.removeCallbacks(watchDog);
			dialog.setTitle(R.string.Start_firmware_update);
			dialog.show();
			mProgressBar.setVisibility(View.VISIBLE);
			mTextPercentage.setVisibility(View.VISIBLE);
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_connecting);
			break;
		case DfuBaseService.PROGRESS_STARTING:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_starting);
			break;
		case DfuBaseService.PROGRESS_VALIDATING:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_validating);
			break;
		case DfuBaseService.PROGRESS_DISCONNECTING:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_disconnecting);
			break;
		case DfuBaseService.PROGRESS_COMPLETED:
			mTextPercentage.setText(R.string.dfu_status_completed);
			// After 200 ms the success state is shown and the DFU service's notification is
			// removed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onTransferCompleted();
					
					final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuBaseService.NOTIFICATION_ID);
				}
			}, 200);
			dialog.hide()	;
			break;
		case DfuBaseService.PROGRESS_ABORTED:
			mTextPercentage.setText(R.string.dfu_status_aborted);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuBaseService.NOTIFICATION_ID);
				}
			}, 200);
			break;
		default:
			// When error is false, progress is a percentage drawn directly. When error is true,
			// the number shown in brackets is the error code from the broadcast.
			mProgressBar.setIndeterminate(false);
			if (error) {
				dialog.cancel();
				mTextPercentage.setText(getString(R.string.Firmware_update_fail) + " (" + progress + ")");
			} else {
				mProgressBar.setProgress(progress);
				mTextPercentage.setText(getString(R.string.progress, progress));
			}
			break;
		}
	}
	/**
	 * Sets the button back to the latest-version text, so a later tap only shows a toast, and
	 * displays the version the server offered.
	 */
	protected void onTransferCompleted() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mTextPercentage.setVisibility(View.INVISIBLE);
		Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_update_successfully), Toast.LENGTH_SHORT).show();
		bt_ota.setText(getResources().getString(R.string.Latest_Version_Already));
		bt_ota.setTextColor(Color.parseColor("#646464"));
		bt_version.setText("V" + new_version);
	}
	/**
	 * Builds the start intent for DfuService, and an empty name falls back to DfuTarg. The MIME
	 * type follows the last three characters of the stored file name: "fw_2.zip" is sent as zip,
	 * and anything else, such as "fw_2.hex", as a plain byte stream. With no stored file name, the
	 * method returns before the service starts.
	 */
	private void sendHex(String deviceName,String deviceAddress) {
		if(TextUtils.isEmpty(deviceName)){
			deviceName="DfuTarg";
		}
		final Intent service = new Intent(getActivity(), DfuService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
		String suffix = spUtils.getSpString("updatePath");
		if(TextUtils.isEmpty(suffix))
			return;
		suffix = suffix.substring(suffix.length()-3);
		if(suffix.equals("zip")){
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
		} else
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileTypeTmp);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
		getActivity().startService(service);
	}

	/**
	 * true starts an LE scan and schedules it to stop after 30 seconds; false stops it at once, as
	 * the scan callback does on a match.
	 */
	protected void startScan(boolean enable) {
		if (enable) {
			handler.postDelayed(new Runnable() {
				public void run() {
					mAdapter.stopLeScan(callback);
				}
			}, 30000);
			mAdapter.startLeScan(callback);
		} else {
			mAdapter.stopLeScan(callback);
		}
	}
	
	final private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				final byte[] txValue = intent
						.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// A packet whose first byte is 0x27 is read as the version reply. Bytes 1 to 4 are
				// joined as unpadded hex, so 01 02 0A 00 becomes "12a0".
				if (txValue != null && txValue[0] == 0x27) {
					version = "";
					String deviceName = spUtils.getSpString("device_name");
					// The model key comes from the stored device name. If that yields nothing, the
					// user's device type is the fallback, and if there is still no key the server
					// is not asked.
					sendType = Tools.getVersionByName(deviceName);
					for (int i = 1; i < 5; i++) {
						version += ByteToHexString(txValue[i]);
					}
					if(TextUtils.isEmpty(sendType)){
						if(Common.userInfo.getDeviceType().equals("1751"))
							sendType = "1751";
						else if(Common.userInfo.getDeviceType().equals("1632")&&spUtils.getSpString("device_name").equals("bitmore"))
							sendType = "bitmorehr";
					}
					bt_version.setText("V" + version);
					Log.i(TAG, "onReceive: "+sendType);
					if(TextUtils.isEmpty(sendType))
						return;
					// The server call runs off the UI thread. With status "1" and update "1052",
					// the URL and version are kept and NEEDUPDATE is posted. Any exception,
					// including one from a null response, shows the network-error text on the UI
					// thread.
					new Thread(){
						
						@Override
						public void run() {
							JSONObject jsonObject = NetUtils.update(sendType,version);
							try {
								JSONObject data = jsonObject.getJSONObject("data");
								String JsonStr = data.toString();
								Log.i("JsonStr", JsonStr);
								if (jsonObject.getString("status")
										.equals("1")) {
									if (data.getString("update").equals(
											"1052")) {
										downUrl=data.getString("url");
										new_version = data.getString("version");
										Message msg = handler.obtainMessage();
										msg.what=NEEDUPDATE;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										tv_newestVersion.setText("Network Error!");
									}
								});
							}
						}
					}.start();
				} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(action)&&!isHidden()) {
					startScan(true);
				}
			}

		}
	};
	
	final private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// The part counts default to 1 when the broadcast omits them.
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				// Shows the error code, then posts UPDATE_FAILED so the retry dialog follows.
				updateProgressBar(intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0), 0, 0, true);
				handler.sendEmptyMessage(UPDATE_FAILED);
			}
		}
	};
	
	/**
	 * Scan results are handed to the UI thread, and a TimerTask works there because it is a
	 * Runnable. The advertised name is decoded from the raw scan record, and a matching bootloader
	 * name stops the scan and passes the name and address to sendHex.
	 */
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device,
				int rssi,
				final byte[] scanRecord) {
			// Skips results after the fragment is detached, since getActivity is then null.
			if(getActivity()!=null){
				getActivity().runOnUiThread(new TimerTask() {
					
					@Override
					public void run() {
						String address = device.getAddress();
						
						String deviceName = Tools.decodeDeviceName(scanRecord);
						Log.e("Name:", "abc"+deviceName);
						if (deviceName!=null&&(deviceName.equals("DfuTarg")||deviceName.equals("DFUJ1751")||deviceName.contains("DFU_1751")||deviceName.contains("DFUJ1632"))) {
							startScan(false);
							sendHex(deviceName, address);
						}
					}
				});
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_about_problem:
			Intent	helpIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.bt_about_advice:
			 Intent adviceIntent = new Intent(getActivity(),FeedbackActivity.class);
			 startActivity(adviceIntent);
			break;
		case R.id.bt_about_phone:
			showPhoneDialog();
			break;
		// The two phone-dialog buttons reach this switch because showPhoneDialog registers this
		// fragment as their listener.
		case R.id.button_more_cancel:
			if(!getActivity().isDestroyed()){
				phoneDialog.dismiss();
			}
			break;
		case R.id.button_more_confim:
			if(!getActivity().isDestroyed()){
				phoneDialog.dismiss();
			}
			toPhone();
			break;
		case R.id.button_ota:
				// The button's text doubles as the update flag: only when it reads
				// New_Version_Found does a tap offer the download.
				if(bt_ota.getText().toString().equals(getResources().getString(R.string.New_Version_Found))){
					startDfuOrNot();
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_version_is_thelastest), Toast.LENGTH_SHORT).show();
				}
			break;
		
		case R.id.bt_user_privacy:
			Uri uri = Uri.parse("https://privacy.example/policy");         
		    Intent intent = new Intent(Intent.ACTION_VIEW,uri);         
		    startActivity(intent); 
			break;
		case R.id.bt_about_logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}
	private void showPhoneDialog() {
		phoneDialog = TipsDialog.creatTipsDialog(getActivity(), R.layout.dialog_phone);
		phoneDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		phoneDialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
		phoneDialog.show();
	}
	private void toPhone() {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call
		// itself.
		Uri uri = Uri.parse("tel:"+"555-0100");
		Intent intent = new Intent(Intent.ACTION_DIAL,uri);
		startActivity(intent);
	}
	/**
	 * OK downloads from downUrl, which is set when the server offered an update; cancel does
	 * nothing.
	 */
	private void startDfuOrNot() {
		new AlertDialog.Builder(getActivity())
		.setMessage(getResources().getString(R.string.Find_New_firmware_version))
		.setTitle(getResources().getString(R.string.Firmware_Update))
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				downUpdateFile(downUrl);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		}).create()
		.show();
	}
	/**
	 * The file name is the last path segment, so "a/b/app_2.zip" is saved as UPDATEPATH plus
	 * "app_2.zip". An existing file whose length equals the reported content length is reused
	 * without reading the stream; otherwise it is replaced. Every path ends in a handler message:
	 * UPDATEPRED on success or reuse, and TIMEOUT on any exception.
	 */
	private void downUpdateFile(final String headUrl) {
		downDialog = new ProgressDialog(getActivity());
		downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
		downDialog.show();
		new Thread(){
			@Override
			public void run() {
				String[] split = headUrl.split("/");
				String fileName = split[split.length-1];
				try {
					URL url = new URL(headUrl);
					URLConnection openConnection = url.openConnection();
					// Only the connect step is limited to 5 seconds; no read timeout is set here.
					openConnection.setConnectTimeout(5000);
					InputStream is = openConnection.getInputStream();
					// getContentLength returns -1 when the length is unknown, so an existing file
					// then never matches and the firmware is downloaded again.
					int  contentLength  =  openConnection.getContentLength();
					byte[] b = new byte[1024];

					File sf = new File(ImageUtils.UPDATEPATH);
					if(!sf.exists())
						sf.mkdirs();
					File head = new File(ImageUtils.UPDATEPATH+fileName);
					if(head.exists()){
						if(head.length()==contentLength){
							spUtils.setSpString("updatePath",fileName);
							Message msg = handler.obtainMessage();
							msg.what=UPDATEPRED;
							handler.sendMessage(msg);
							return;
						}else{
							head.delete();
							head.createNewFile();
						}
					}else{
						head.createNewFile();
					}
					OutputStream os = new FileOutputStream(head.getAbsolutePath()); 
					 int len;
					 while((len=is.read(b))!=-1){
						os.write(b, 0, len);
					 }
					 os.close();
					 is.close();
					// Only the file name is stored: startUpdate prepends UPDATEPATH to it, and
					// sendHex reads its suffix.
					spUtils.setSpString("updatePath",fileName);
					Message msg = handler.obtainMessage();
					msg.what=UPDATEPRED;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what=TIMEOUT;
					handler.sendMessage(msg);
				}
		}
		}.start();
	}
	/**
	 * Every startActivity call made through this fragment, including the dialer and the privacy
	 * page, gets the slide animation. logout calls the activity's method directly, so it does not.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	/**
	 * Sets login_type to 0 before the login screen opens; the cast requires the host to be a
	 * MainFragmentActivity.
	 */
	public void logout() {
		spUtils.setSpInteger("login_type", 0);
		((MainFragmentActivity) getActivity()).removeFrangment();
		final Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	private void showLogoutDialog() {
		new AlertDialog.Builder(getActivity())
		.setMessage(getActivity().getString(R.string.UserInfo_str1))
		.setTitle(getActivity().getString(R.string.Login_out))
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// A connected bracelet is disconnected before logout runs.
				if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected())
					HomeActivity.mDevice.disconnectedDevice();
				logout();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {}
		}).create().show();
	}
}
