/*
 * Hosts the app's main screen: a sliding side menu whose buttons swap fragments in one frame
 * layout, plus the Bluetooth link to the bracelet stored under the saved MAC address. Connecting
 * replaces the shared HomeActivity.mDevice, shows a progress dialog and arms a 20-second timer; an
 * "onDescriptorWrite" broadcast cancels both, otherwise the timer reports failure and drops the
 * device. The inner receiver also answers bracelet SOS frames by messaging every contact in
 * Common.sosList, which onCreate fills from a server query. It forwards incoming SMS and
 * phone-state events to a connected bracelet when the matching reminder preference is on.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.AmapLocationUtils;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends BaseActivity implements
		View.OnClickListener {
	private UserinfoActivity userActivity;
	private SportPlanActivity sportPlanActivity;
	private HistoryActivity historyActivity;
	private HeartFragment heartFragment;
	private GpsTrackFragment gpsTrackFragment;
	private OtaActivity ota;
	public HomeActivity homeActivity;
	private Frangmentj087 frangmentj087;
	private Button bt_plan, bt_history, bt_setting, bt_home, bt_about,
			bt_gpsTrack;
	private Button bt_heart;
	private TextView tv_name, tv_display;
	private ScrollView menu;
	private ImageView iv_head;
	public static int width;
	private SharePrefenceUtils spUtil;
	private String isFirst = "isFirstNew";
	private String spName = "zallelin_userinfo";
	private String spUserName = "userinfo_name";
	private String DEVICE_TYPE = "device_type";
	/**
	 * Device-type codes as stored under DEVICE_TYPE in preferences; they pick the home fragment
	 * and are compared with lastFragment.
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_B005 = 2;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private SlidingMenu slidingMenu;
	private MyCicleView headView;
	private ProgressDialog progressDialog;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private AlertDialog dialog;
	private BraceletDevice device;
	/**
	 * Fragment currently placed in the frame; startTransaction compares against it so that
	 * choosing the screen already shown commits nothing.
	 */
	Fragment previous_fragment;
	DisplayReceiver displayReceiver;
	IntentFilter filter = new IntentFilter();
	int uid = 0;
	public static FragmentManager fragmentManager;
	/**
	 * Device type used by the last home screen shown, set by showHomeFrangment; it starts at 1,
	 * the J055 code.
	 */
	private int lastFragment = 1;
	/**
	 * Set on the first exit press in onKeyDown and never read in this class.
	 */
	boolean isExit = false;
	boolean isBackPressed = false;
	Handler handler = new Handler();

	/**
	 * Toggles the link: a connected device is disconnected; otherwise Bluetooth must be on (or a
	 * prompt is shown) and a MAC must be stored before enableConnect runs, one second later, on
	 * the menu view's queue.
	 */
	public void outsideConnectBLE() {
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.disconnectedDevice();
		} else {

			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			} else {
				String address = spUtil
						.getSpString(SharePrefenceUtils.DEVICE_MAC);
				if (address == null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.No_binding_bracelet),
							Toast.LENGTH_SHORT).show();
				} else {
					slidingMenu.postDelayed(new Runnable() {
						public void run() {
							enableConnect();
						}
					}, 1000);
				}
			}
		}
	}
	
	/**
	 * Pending connection timeout; non-null means a connect attempt is waiting for the
	 * "onDescriptorWrite" broadcast, which cancels and nulls it.
	 */
	private Timer timer;
	private TimerTask task;
	
	/**
	 * Arms the 20000 ms connection timeout; each call creates a new Timer and overwrites the
	 * field.
	 */
	private void startConntDialog() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The receiver's onDescriptorWrite nulls progressDialog on the UI thread meanwhile,
				// so this timer thread reads it once.
				ProgressDialog shown = progressDialog;
				// A dialog still showing after 20 s means no "onDescriptorWrite" arrived, so the
				// attempt is treated as failed.
				if (shown != null && shown.isShowing()) {
					if (!isDestroyed()) {
						shown.dismiss();
					}
					progressDialog = null;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The receiver nulls timer on success, so a null here means the link
							// came up after this task had already dismissed the dialog; the other
							// branch tears down the stalled device so the next attempt starts
							// fresh.
							if (timer != null) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.connected_failed),
										Toast.LENGTH_SHORT).show();
								if (HomeActivity.mDevice != null) {
									HomeActivity.mDevice
											.disconnectedDevice();
									HomeActivity.mDevice = null;
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.disonnected),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		};
		timer.schedule(task, 20000);

	}

	/**
	 * Starts a connection, or disconnects if already connected; either way a non-connected attempt
	 * discards the old device object and builds a new BraceletDevice for the stored MAC before
	 * arming the timeout.
	 */
	public void enableConnect() {
		if (HomeActivity.mDevice != null) {
			if (HomeActivity.mDevice.isConnected()) {
				HomeActivity.mDevice.disconnectedDevice();
			} else {
				// The dialog is recreated when null because both the timeout and the success
				// broadcast null it after dismissing.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getResources().getString(
							R.string.connectting));
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				HomeActivity.mDevice = new BraceletDevice(
						getApplicationContext(),
						spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
				startConntDialog();
			}
		} else {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(
						R.string.connectting));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
			HomeActivity.mDevice = new BraceletDevice(getApplicationContext(),
					spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
			startConntDialog();
		}
	}

	/**
	 * Asks the user to turn Bluetooth on; the dialog is built once, cached in the field, and
	 * re-shown on later calls.
	 */
	private void enableBluetooth() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(MainFragmentActivity.this)
					.setTitle(getString(R.string.turn_bluetooth_title))
					.setMessage(getString(R.string.turn_bluetooth_txt))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// After enabling, the handler waits 2000 ms before connecting,
									// giving the adapter time to come up.
									mBluetoothAdapter.enable();
									try {
										Thread.sleep(2000);
									} catch (Exception e) {
									}
									String address = spUtil
											.getSpString(SharePrefenceUtils.DEVICE_MAC);
									// Unlike enableConnect, an existing disconnected device is
									// reused through connected(address) rather than replaced.
									if (address != null) {
										if (HomeActivity.mDevice != null) {
											if (!HomeActivity.mDevice
													.isConnected()) {
												if (progressDialog == null) {
													progressDialog = new ProgressDialog(
															MainFragmentActivity.this);
													progressDialog
															.setMessage(getResources()
																	.getString(
																			R.string.connectting));
													progressDialog
															.setCancelable(false);
												}
												progressDialog.show();
												HomeActivity.mDevice
														.connected(address);
												startConntDialog();
											}
										} else {
											if (progressDialog == null) {
												progressDialog = new ProgressDialog(
														MainFragmentActivity.this);
												progressDialog
														.setMessage(getResources()
																.getString(
																		R.string.connectting));
												progressDialog
														.setCancelable(false);
											}
											progressDialog.show();
											HomeActivity.mDevice = new BraceletDevice(
													getApplicationContext(),
													address);
											startConntDialog();
										}
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.Bluetooth_is_not_open),
											Toast.LENGTH_SHORT).show();
								}
							}).create();
			// Not cancelable, so the user must choose OK or Cancel.
			dialog.setCancelable(false);
		}

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears every activity AppManager tracks, then registers this one, so this screen becomes
		// the only tracked activity.
		AppManager.getInstance().killAllActivity();
		AppManager.getInstance().addActivity(this);
		// Location tracking is only initialised for the device type "1638"; the SOS path later
		// reads AmapLocationUtils.lat and lng.
		if (Common.userInfo.getDeviceType().equals("1638")) {
			AmapLocationUtils.init(getApplicationContext());
		}
		setContentView(R.layout.activity_slide);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		if (!spUtil.getSpBoolean(isFirst)) {
			spUtil.setSpBoolean(isFirst, true);
		}
		displayReceiver = new DisplayReceiver();
		// The receiver listens for bracelet data, the connection-ready signal, phone state and
		// incoming SMS; it is unregistered in onDestroy.
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("onDescriptorWrite");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(displayReceiver, filter);

		// initView runs the first fragment transaction, so spUtil must already exist because the
		// home screen choice reads the stored device type.
		initView();
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.connectting));
		progressDialog.setCancelable(false);
		if ("login".equals("login")) {
			spUtil.getSpString(SharePrefenceUtils.SP_USER_ID);
			// A stored user id that is missing or not a number resets the login type, removes the
			// home fragment and opens the login screen.
			try {
				uid = Integer.parseInt(spUtil
						.getSpString(SharePrefenceUtils.SP_USER_ID));
			} catch (NumberFormatException e) {
				spUtil.setSpInteger(SharePrefenceUtils.LOGIN_TYPE, 0);
				removeFrangment();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			Common.uid = uid;
			// 查询SOS联系人
			SOSHttpUtils.querySOSContacts(uid,
					new SOSHttpUtils.SOSQueryCallbackInterface() {

						@Override
						public void callback(SOSHttpReturn mReturn) {
							if (mReturn != null && mReturn.getMsgCode() == 1) {
								Common.sosList = Arrays
										.asList(mReturn.getData());
							}
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * type is still 0 here, so the first transaction shows the home fragment chosen by device
	 * type.
	 */
	private void initView() {
		tv_display = (TextView) findViewById(R.id.tv_display);
		fragmentManager = getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		startTransaction(transaction);
		bt_home = (Button) findViewById(R.id.button_menu_home);
		bt_home.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		bt_plan.setOnClickListener(this);
		bt_history = (Button) findViewById(R.id.button_menu_track);
		bt_history.setOnClickListener(this);
		bt_setting = (Button) findViewById(R.id.button_menu_usersetting);
		bt_setting.setOnClickListener(this);
		bt_about = (Button) findViewById(R.id.button_menu_ota);
		bt_about.setOnClickListener(this);
		bt_gpsTrack = (Button) findViewById(R.id.button_menu_GPS);
		bt_gpsTrack.setOnClickListener(this);
		bt_heart = (Button) findViewById(R.id.button_menu_heart);
		bt_heart.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		tv_name = (TextView) findViewById(R.id.textView_menu_name);
		String name = spUtil.getSpString(spUserName);
		tv_name.setText(name);
		menu = (ScrollView) findViewById(R.id.include);
		iv_head = (ImageView) findViewById(R.id.imageView_menu_head);
		// On API 19 and above the menu reserves an invisible view as tall as the status bar,
		// keeping menu content below it.
		if (Build.VERSION.SDK_INT >= 19) {
			int height = ScreenUtils.getStatusHeight(this);
			TextView status_view = (TextView) menu
					.findViewById(R.id.status_view_menu);
			status_view.setHeight(height);
			status_view.setVisibility(View.INVISIBLE);
		}
	}

	private int type;

	/**
	 * Runs on every resume, so the stored head picture and name are re-read each time; a missing
	 * picture falls back to a bundled drawable and an empty name to "Heart Beat".
	 */
	private void setHeadView() {
		Bitmap bm = ImageUtils.findHeadBitmap(getApplicationContext());
		if (bm == null)
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.zallelin_head);
		headView = new MyCicleView(bm);
		iv_head.setImageDrawable(headView);
		String name = spUtil.getSpString(spUserName);
		if (TextUtils.isEmpty(name)) {
			name = "Heart Beat";
		}
		tv_name.setText(name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setHeadView();
		removeLastFrangment();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void showHeartMenu() {
		int device_type = spUtil.getSpInteger(DEVICE_TYPE);
		if (device_type == DEVICE_B018) {
			bt_heart.setVisibility(View.VISIBLE);
		} else {
			bt_heart.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the J087 home fragment when it was last shown and the stored device type has since
	 * changed, so the next home transaction builds the fragment for the new type; for example
	 * lastFragment 4 and stored type 3 removes frangmentj087 and nulls it.
	 */
	private void removeLastFrangment() {
		int tpye = spUtil.getSpInteger(DEVICE_TYPE);
		if (tpye != lastFragment && lastFragment == DEVICE_J087) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (lastFragment == DEVICE_J064 || lastFragment == DEVICE_J080
					|| lastFragment == DEVICE_J055) {
				if (homeActivity != null) {
					transaction.remove(homeActivity);
					homeActivity = null;
				}
			} else if (lastFragment == DEVICE_J087) {
				if (frangmentj087 != null) {
					transaction.remove(frangmentj087);
					frangmentj087 = null;
				}
			}
			// commitAllowingStateLoss lets this run from onResume without throwing if state was
			// already saved.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the sliding menu is closed, since the buttons live inside it.
		if (!slidingMenu.isOpen)
			return;
		// Menu codes: 0 home, 1 plan, 2 history, 3 user settings, 4 OTA, 5 heart, 6 GPS track; an
		// unknown id leaves type unchanged.
		switch (v.getId()) {
		case R.id.button_menu_home:
			type = 0;
			break;
		case R.id.button_menu_plan:
			type = 1;
			break;
		case R.id.button_menu_track:
			type = 2;
			break;
		case R.id.button_menu_usersetting:
			type = 3;
			break;
		case R.id.button_menu_ota:
			type = 4;
			break;
		case R.id.button_menu_GPS:
			type = 6;
			break;
		case R.id.button_menu_heart:
			type = 5;
			break;
		default:
			break;
		}
		showSelector();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);
		slidingMenu.toggle();
	}

	/**
	 * Clears every menu button's background, then highlights the one for the current type.
	 */
	private void showSelector() {
		bt_about.setBackgroundColor(0);
		bt_heart.setBackgroundColor(0);
		bt_history.setBackgroundColor(0);
		bt_home.setBackgroundColor(0);
		bt_plan.setBackgroundColor(0);
		bt_setting.setBackgroundColor(0);
		bt_gpsTrack.setBackgroundColor(0);
		switch (type) {
		case 0:
			bt_home.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 1:
			bt_plan.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 2:
			bt_history.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 3:
			bt_setting.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 4:
			bt_about.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 5:
			bt_gpsTrack.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 6:
			bt_gpsTrack.setBackgroundResource(R.drawable.menu_selector);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes only the home fragment; other fragments stay in the manager.
	 */
	public void removeFrangment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (homeActivity != null) {
			transaction.remove(homeActivity);
		}
		transaction.commit();
	}

	/**
	 * Each screen is created lazily and kept in its field, so returning to it reuses the same
	 * instance; when the chosen screen is already previous_fragment the method returns before
	 * commit, for example tapping Plan twice commits only once.
	 */
	private void startTransaction(FragmentTransaction transaction) {
		switch (type) {
		case 0:
			showHomeFrangment(transaction);
			break;
		case 1:
			if (sportPlanActivity == null) {
				sportPlanActivity = new SportPlanActivity();
			}
			if (previous_fragment != sportPlanActivity) {
				transaction.replace(R.id.home_framelayout, sportPlanActivity);
				transaction.show(sportPlanActivity);
				previous_fragment = sportPlanActivity;
			} else {
				return;
			}
			break;
		case 2:
			if (historyActivity == null) {
				historyActivity = new HistoryActivity();
				// On first creation the history fragment is added and then replaced in the same
				// transaction.
				transaction.add(R.id.home_framelayout, historyActivity);
			}
			if (previous_fragment != historyActivity) {
				transaction.replace(R.id.home_framelayout, historyActivity);
				previous_fragment = historyActivity;
			} else {
				return;
			}
			break;
		case 3:
			if (userActivity == null) {
				userActivity = new UserinfoActivity();
			}
			if (previous_fragment != userActivity) {
				transaction.replace(R.id.home_framelayout, userActivity);
				transaction.show(userActivity);
				previous_fragment = userActivity;
			} else {
				return;
			}
			break;
		case 4:
			if (ota == null) {
				ota = new OtaActivity();
			}
			if (previous_fragment != ota) {
				transaction.replace(R.id.home_framelayout, ota);
				transaction.show(ota);
				previous_fragment = ota;
			} else {
				return;
			}
			break;
		case 5:
			// The heart screen is an activity of its own, not a fragment of this frame.
			startActivity(new Intent(this, HeartFragment.class));
			return;
		case 6:
			if (gpsTrackFragment == null) {
				gpsTrackFragment = new GpsTrackFragment();
			}
			if (previous_fragment != gpsTrackFragment) {
				transaction.replace(R.id.home_framelayout, gpsTrackFragment);
				transaction.show(gpsTrackFragment);
				previous_fragment = gpsTrackFragment;
			} else {
				return;
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * The local type shadows the menu field: it holds the stored device type, so only code 4
	 * selects the J087 fragment and every other code the shared home fragment.
	 */
	private void showHomeFrangment(FragmentTransaction transaction) {
		int type = spUtil.getSpInteger(DEVICE_TYPE);
		if (type == DEVICE_J087) {
			if (frangmentj087 == null) {
				frangmentj087 = new Frangmentj087();
			}
			if (previous_fragment != frangmentj087) {
				transaction.replace(R.id.home_framelayout, frangmentj087);
				transaction.show(frangmentj087);
				previous_fragment = frangmentj087;
			} else {
				return;
			}
		} else {
			if (homeActivity == null) {
				homeActivity = new HomeActivity();
			}
			if (previous_fragment != homeActivity) {
				transaction.replace(R.id.home_framelayout, homeActivity);
				transaction.show(homeActivity);
				previous_fragment = homeActivity;
			} else {
				return;
			}
		}
		// Reached only when a new home fragment was placed; an early return above leaves
		// lastFragment unchanged.
		lastFragment = type;
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (homeActivity != null) {
			transaction.hide(homeActivity);
		}
		if (sportPlanActivity != null) {
			transaction.hide(sportPlanActivity);
		}
		if (historyActivity != null) {
			transaction.hide(historyActivity);
		}
		if (userActivity != null) {
			transaction.hide(userActivity);
		}
		if (ota != null) {
			transaction.hide(ota);
		}
		if (frangmentj087 != null) {
			transaction.hide(frangmentj087);
		}
		if (gpsTrackFragment != null) {
			transaction.hide(gpsTrackFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Google sign-in results and request code 111 are handed to the user settings fragment,
		// which started those requests.
		if (requestCode == UserinfoActivity.GOOGLE_SIGN_IN || requestCode == 111)
			userActivity.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Time of the last exit-prompting back press, compared against a 2000 ms window.
	 */
	long downMills;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from any non-home screen returns to home instead of leaving; on home, a second
		// press within 2000 ms of the prompt falls through to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (type != 0) {
				type = 0;
				startTransaction(transaction);
				return true;
			}
			isExit = true;
			if (System.currentTimeMillis() - downMills > 2000) {
				downMills = System.currentTimeMillis();
				Toast.makeText(this, getString(R.string.press_again),
						Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(displayReceiver);
	}

	@Override
	public void onBackPressed() {
		if (isBackPressed == false) {
			isBackPressed = true;
			Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT)
					.show();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isBackPressed = false;
				}
			}, 3000);
		} else {
			handler.removeCallbacksAndMessages(null);
			AppManager.getInstance().killAllActivity();
		}

	}

	class DisplayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The bracelet's frames arrive as a byte array extra; a frame starting with 0x39 0x00
			// triggers the SOS path.
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {// 设备与手机交互 收到数据
				byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(data!=null){
					if(data[0]==0x39&&data[1]==0x00){//紧急呼救数据
						spUtil.getSpString(SharePrefenceUtils.SP_USER_ID);
						// One request is sent per contact with the last known coordinates, and
						// each reply separately sends the bracelet a success or failure
						// acknowledgement, so several contacts yield several acknowledgements.
						if(Common.sosList.size()!=0){
							for(SOSContacts sos :Common.sosList){
								SOSHttpUtils.sendToSOSContacts(sos.getUid(), AmapLocationUtils.lat, AmapLocationUtils.lng, new SOSHttpUtils.SOSQueryCallbackInterface() {
									
									@Override
									public void callback(SOSHttpReturn mReturn) {
										if(mReturn!=null&&mReturn.getMsgCode()==1){
											if(HomeActivity.mDevice.isConnected()){
												HomeActivity.mDevice.sendData(SendData.sendSOSReply(true));
											}
										}else{
											if(HomeActivity.mDevice.isConnected()){
												HomeActivity.mDevice.sendData(SendData.sendSOSReply(false));
											}
										}
									}
								});
							}
						}
					}
				}
			} else if (action.equals("onDescriptorWrite")) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (progressDialog != null) {
					if (!isDestroyed())
						progressDialog.dismiss();
					progressDialog = null;
				}
			} else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				// The SMS reminder setting is re-read on every message, so toggling it takes
				// effect without restarting.
				HomeActivity.isSmsClock = spUtil
						.getSpBoolean(HomeActivity.SP_SMS);
				// Each PDU in the "pdus" extra is parsed on its own, and its sender and body are
				// forwarded only while a device is connected and the reminder is on.
				Object[] objects = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objects) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String mobileNumber = sms.getDisplayOriginatingAddress();
					String smsMsg = sms.getDisplayMessageBody();
					if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
						if (HomeActivity.isSmsClock) {
							SendData.smsAlarm(0, mobileNumber, smsMsg, MainFragmentActivity.this);
						}
					}

				}
			} else if (action.equals("android.intent.action.PHONE_STATE")) {
				// The call state comes from HomeActivity's shared telephony manager, and the
				// incoming number from the broadcast extra.
				int callState = HomeActivity.tm.getCallState();
				String incomingNumber = intent.getStringExtra("incoming_number");
				HomeActivity.isPhoneClock = spUtil
						.getSpBoolean(HomeActivity.SP_PHONE);
				if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {					
					if (HomeActivity.isPhoneClock) {
						SendData.phoneAlarm(0, callState, incomingNumber,
								MainFragmentActivity.this);
					}
				}
			}
		}
	}
}
