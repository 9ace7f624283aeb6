/*
 * Shows one day's activity and sleep data for a paired bracelet and syncs that data over Bluetooth
 * LE. On view creation it reads the stored device address from preferences, loads the shown day's
 * records from the databases and connects through a shared BraceletDevice. A ten-second timer
 * gives up if no onDescriptorWrite broadcast arrives in time. A pull-to-refresh starts a chain of
 * requests: detail packets (command 67) for a day offset, then totals (command 7) for the same
 * offset, then the next lower offset, down to offset 0. Every device reply reaches the inner
 * broadcast receiver, which parses, stores and redraws the data; incoming calls and SMS are
 * forwarded to the bracelet when their switches are on.
 */
package com.zallelin.nologin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HomeSportAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.CicleProgress;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.MyLog;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Frangmentj087 extends Fragment implements MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener, PullToRefreshBase.OnRefreshListener<ScrollView>,
		View.OnClickListener {

	private TextView tv_j087_step, tv_j087_calorie, tv_j087_sleep,
			tv_date;
	private CicleProgress cicleProgress;
	private MyTitleView titleView;
	private BluetoothAdapter mBluetoothAdapter;
	private Dialog dialog;
	/**
	 * Static, so the device connection outlives a single view; onDestroy exits it and sets it back
	 * to null so the next view builds a new one.
	 */
	public static BraceletDevice mDevice;
	private PullToRefreshScrollView reFreshView;
	/**
	 * Static receiver registered in registerFilter and unregistered in onDestroy; only one
	 * instance is held at a time.
	 */
	private static BroastRecevice receiver;
	private MyListView listView;
	/**
	 * Raw detail packets collected for one detail batch until its closing packet arrives; cleared
	 * when a batch starts and after it is resolved.
	 */
	private ArrayList<byte[]> datas;
	private SportDetailDao detailDao;
	private DbDao dbDao;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog progressDialog;
	private HomeSportAdapter sportAdapter;
	/**
	 * isConnected turns true only on the onDescriptorWrite broadcast and false on GATT disconnect,
	 * so it marks a fully ready link rather than a bare connection.
	 */
	private boolean isConnected, isSmsClock, isPhoneClock,isScanning;
	/**
	 * dayOfHome is the day on screen, in DateUtil's day format; the arrow buttons and
	 * findTodayData read it.
	 */
	private String deviceAddress, dayOfHome, qq = "QQ";
	/**
	 * Filled across two command-7 replies (totals first, then distance and time) and inserted into
	 * detailDao after the second one.
	 */
	public SportData totalData;
	/**
	 * Assigned only in onCreateView; getSwitch and the listeners read it, so they need a created
	 * view first.
	 */
	private static SharePrefenceUtils spUtil;
	private float progress;
	/**
	 * Day offset of the current sync request, counted back from today; sendNextDay lowers it by
	 * one after each finished day.
	 */
	private int sendDay = 29, deepSleep, lightSleep, sleepIndex,
			totalStep, progressCount;
	private String DEVICE_MAC = "address", LASTDAY = "lastDay",
			spName = "zallelin_userinfo", TOKEN = "token", OPENID = "openid",
			SP_PHONE = "zallelin_phone", SP_SMS = "zallelin_sms",
			SP_TOSLEEP = "zallelin_toSleep";
	private int NEEDUPDATE=15;
	private static String SP_QQ = "zallelin_qq", SP_WECHART = "zallelin_wechart";
	private int DEVICE_J064 = 0, DEVICE_J055 = 1, DEVICE_J080 = 3,
			DEVICE_J087=4,DEVICE_B018=5, DEVICE_B005 = 2;
	private String DEVICE_TYPE = "device_type";
	private TelephonyManager tm;
	private MyPhoneListener myPhoneListener;
	private ImageView iv_next,iv_pro;
	protected Bitmap bmp;
	private BitmapDrawable bgbitMAP;
	private Bitmap overlay;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==9){
				if(!mDevice.isConnected()){
					if(!getActivity().isDestroyed()){
						progressDialog.dismiss();
					}
					if(mDevice!=null){
						mDevice.disconnectedDevice();
					}
					Toast.makeText(getActivity(), "连接手环失败",Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==NEEDUPDATE){
				Intent intent=new Intent(getActivity(),OtaActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 获取提醒状态
	 * @param type 0为QQ，1为微信
	 */
	public static boolean getSwitch(int type){
		if(type==0){
			return spUtil.getSpBoolean(SP_QQ);
		}
		return spUtil.getSpBoolean(SP_WECHART);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup order matters: initView must set dayOfHome and the adapter before initDevice calls
		// findTodayData, and progressDialog must exist before initDevice shows it.
		View view = inflater.inflate(R.layout.frangment_j087, null);
		BluetoothManager bluetoothManager=(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "不支持蓝牙", Toast.LENGTH_SHORT).show();
		}
		spUtil = new SharePrefenceUtils(getActivity(),
				SharePrefenceUtils.SP_NAME);
		tm = (TelephonyManager) this.getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		myPhoneListener = new MyPhoneListener();
		// Call-state changes are routed to MyPhoneListener until onDestroy switches listening off.
		tm.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getContext().getApplicationContext());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在连接手环");
		progressDialog.setCancelable(false);
		datas = new ArrayList<byte[]>();
		initDevice();

		return view;
	}

	/**
	 * Listens for the BLE service's data and connection broadcasts, the connection-ready signal
	 * onDescriptorWrite, and incoming SMS, all handled by BroastRecevice.
	 */
	private void registerFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter
				.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * The stored day's data is shown even when Bluetooth is missing or off. If the progress dialog
	 * is already showing, a connect is in flight, so the method returns rather than connecting
	 * twice.
	 */
	private void initDevice() {
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock = spUtil.getSpBoolean(SP_SMS);
		if(deviceAddress!=null){
			findTodayData();
		}
		if (mBluetoothAdapter == null) {
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {
			if (deviceAddress != null) {
				if (mDevice != null) {
					if (!mDevice.isConnected()) {
						if(progressDialog.isShowing()){
							return;
						}
						progressDialog.show();
						MyLog.i("reconnect");
						mDevice.connected(deviceAddress);
					}
				} else {
					if(progressDialog.isShowing()){
						return;
					}
					MyLog.i("connect");
					progressDialog.show();
					mDevice = new BraceletDevice(getActivity()
							.getApplicationContext(), deviceAddress);
				}
				// Starts the ten-second watchdog; it only acts if the dialog is still showing and
				// isConnected is still false.
				startConntDialog();
			}
		}
	}

	private void findTodayData() {
		if(deviceAddress!=null){
			// Queries the day currently shown (dayOfHome), which need not be today.
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress, dayOfHome);
			sortDatas(datas);
		}
	}

	/**
	 * Collapses consecutive records of the same type into one list row, keeping the first record
	 * of each run. For a sleep run (type 0) it sums that run's light and deep sleep into the kept
	 * record. Example: types [0,0,1] give rows r0 and r2; at i=2 the type changes with
	 * sleepIndex=2, so r1 and r0 are summed into r0.
	 */
	private void sortDatas(ArrayList<SportData> sportDatas) {
		sleepIndex = 0;
		ArrayList<SportData> datas = new ArrayList<SportData>();
		int sleepQuarters = 0;
		for (SportData data : sportDatas) {
			if (data.getType() == 0) {
				sleepQuarters++;
			}
		}

		/**
		 * 保留2位小数 sleepQuarters / 4.0f
		 */
		DecimalFormat df = new DecimalFormat("0.00");
		// Counts type-0 records and divides by 4, e.g. 10 records give 2.5, rounded to two
		// decimals before display.
		tv_j087_sleep.setText(Float.parseFloat(df.format(sleepQuarters / 4.0f)) + " ");

		for (int i = 0; i < sportDatas.size(); i++) {
			if (i == 0) {
				datas.add(sportDatas.get(i));
				if (sportDatas.get(i).getType() == 0) {
					sleepIndex++;
				}
			} else {
				SportData data = sportDatas.get(i);
				SportData proData = sportDatas.get(i - 1);
				if (data.getType() != proData.getType()) {
					// sleepIndex is the length of the sleep run just ended, so the loop walks back
					// over exactly those records; for a non-sleep run the accumulators stay zero.
					if (sleepIndex != 0) {
						for (int s = 1; s <= sleepIndex; s++) {
							SportData das = sportDatas.get(i - s);
							lightSleep += das.getLightSleep();
							deepSleep += das.getDeepSleep();
						}
					}
					datas.get(datas.size() - 1).setDeepSleep(deepSleep);
					datas.get(datas.size() - 1).setLightSleep(lightSleep);
					sleepIndex = 0;
					lightSleep = 0;
					deepSleep = 0;
					datas.add(data);
				}
				if (data.getType() == 0) {
					sleepIndex++;
				}
			}
		}
		// The day's last group has no type change after it, so a sleep group is summed here.
		if (sleepIndex != 0) {
			for (int s = 1; s <= sleepIndex; s++) {
				// The last run ends at the list's end, so indexing counts back from
				// sportDatas.size() instead of i.
				SportData das = sportDatas.get(sportDatas.size() - s);
				lightSleep += das.getLightSleep();
				deepSleep += das.getDeepSleep();
			}
			datas.get(datas.size() - 1).setDeepSleep(deepSleep);
			datas.get(datas.size() - 1).setLightSleep(lightSleep);
			lightSleep = 0;
			deepSleep = 0;
		}
		Tools.ListViewSort(datas);
		sportAdapter.updateData(datas);

		SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
		// Steps and calorie come from the stored day totals, not from the detail records above.
		updateCicleProgress(data.getSteps(), data.getCalorie());
	}

	
	private void updateCicleProgress(int detaileStep, float calorie) {
		tv_j087_calorie.setText(""+calorie);
		tv_j087_step.setText(""+detaileStep);
	}

	/**
	 * A new Timer is created on every call; the onDescriptorWrite branch of the receiver cancels
	 * the latest one.
	 */
	private void startConntDialog() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				System.out.println("task task task");
				if (progressDialog.isShowing()) {
					if (!isConnected) {
						if(!getActivity().isDestroyed()){
							progressDialog.dismiss();
						}
						// The dismiss here runs on the timer thread; the follow-up work is posted
						// to the handler as message 9.
						handler.sendEmptyMessage(9);
					}
				}
			}
		};
		timer.schedule(task, 10000);
	}
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		tv_j087_calorie=(TextView) view.findViewById(R.id.textView_j087_calorie);
		tv_j087_sleep=(TextView) view.findViewById(R.id.textView_j087_sleep);
		tv_j087_step=(TextView) view.findViewById(R.id.textView_j087_step);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_j087);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		Drawable drawable = getResources().getDrawable(
				R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		reFreshView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview_j087);
		reFreshView.setOnRefreshListener(this);
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro=(ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// The screen starts on today's date; changeDate then disables the next-day arrow.
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		
		listView = (MyListView) view.findViewById(R.id.listview_j087);
		listView.setFocusable(false);
		ArrayList<SportData> sportData = new ArrayList<SportData>();
		sportAdapter = new HomeSportAdapter(getActivity(), sportData);
		listView.setAdapter(sportAdapter);
	}

	private void changeDate() {
		String nowDate = DateUtil.getformatDay(new Date());
		// On today the forward arrow is disabled, so the user cannot move past today.
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText("今天");
			iv_next.setEnabled(false);
		} else {
			iv_next.setEnabled(true);
			// When the first two characters match today's, the label drops the first three
			// characters of the date and shows only the rest.
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
		}
	}

	@Override
	public void leftOnclick() {
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById( R.id.slidingmenu);
		menu.toggle();
	}

	@Override
	public void rightOnclick() {

		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "不支持蓝牙", Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {
			if (deviceAddress == null) {
				Toast.makeText(getActivity(), "暂未绑定设备", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Acts as a toggle: enableConnect disconnects a connected device and connects a
				// disconnected one.
				enableConnect();
			}
		}
	}

	private void enableBluetooth() {
		// The dialog is built once and reused; its two buttons are handled in onClick.
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("是否开启蓝牙");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(
					this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(
					this);
		}
		dialog.show();
	}

	/**
	 * When a device is already connected, this only disconnects it; no progress dialog or timer is
	 * started.
	 */
	private void enableConnect() {

		if (mDevice != null) {
			if (mDevice.isConnected()) {
				mDevice.disconnectedDevice();
			} else {
				progressDialog.show();
				mDevice.connected(deviceAddress);
				startConntDialog();
			}
		} else {
			progressDialog.show();
			mDevice = new BraceletDevice(getActivity().getApplicationContext(),
					deviceAddress);
			startConntDialog();
		}
	}

	/**
	 * Builds a 16-byte detail request: byte 0 is 67, byte 1 is the day offset, and byte 15 is
	 * their sum, since bytes 2 to 14 are zero. Example: sendDay 29 gives a last byte of 96.
	 */
	private void updateData() {
		if (mDevice != null) {
			if (mDevice.isConnected()) {
				byte[] value = new byte[16];
				value[0] = 67;
				value[1] = (byte) sendDay;
				for (int i = 2; i < value.length - 1; i++) {
					value[i] = 0;
				}
				value[15] = (byte) (value[0] + value[1]);
				mDevice.sendData(value);
			}
		}
	}

	private int getSendDay() {
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		// Whole days from the start of dayOfHome to now; integer division drops any partial day.
		return (int) ((now - show) / (24 * 3600 * 1000));
	}

	/**
	 * Ends the refresh once offset 0 has been handled; otherwise it requests detail data for the
	 * next, more recent day.
	 */
	private void sendNextDay() {
		if (sendDay == 0) {
			reFreshView.onRefreshComplete();
		} else {
			sendDay--;
			updateData();
		}
	}

	private void sendTotalData() {
		if (mDevice != null) {
			if (mDevice.isConnected()) {
				// A fresh totalData is created for each day before the command-7 request, so
				// replies for this offset fill a new record.
				totalData = new SportData();
				totalData.setAddress(deviceAddress);
				byte[] value = new byte[16];
				value[0] = 7;
				value[1] = (byte) sendDay;
				for (int i = 2; i < value.length - 1; i++) {
					value[i] = 0;
				}
				value[15] = (byte) (value[0] + value[1]);
				mDevice.sendData(value);
			}
		}
	}

	/**
	 * Returns the sync start offset: 29 when nothing is saved yet, otherwise the days since the
	 * last saved date, clamped to 0 to 29. Example: a last save 3 days ago gives 3, so the sync
	 * covers offsets 3, 2, 1 and 0. A parse failure leaves the result at 0.
	 */
	private int getSendDate() {
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		int days = 0;
		if (saveTime.size() == 0) {
			days = 29;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(saveTime.size() - 1);
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				long day = (now - lastL) / (24 * 3600 * 1000);
				if (day > 29) {
					day = 29;
				} else if (day < 0) {
					day = 0;
				}
				days = (int) day;
			} catch (Exception e) {
			}
		}
		return days;
	}

	class BroastRecevice extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// While Tools.isChoice is true, every broadcast is ignored.
			if (!Tools.isChoice) {
			
				String action = intent.getAction();
				byte[] value = intent
						.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (action
						.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
					if (value != null) {
						if (value[0] == 67) {
							// A byte 1 of -1 means no detail batch; an empty list still goes
							// through updateAdapterData, so the sync moves on to the totals
							// request.
							if (value[1] == -1) {
								ArrayList<SportData> sportDatas = new ArrayList<SportData>();
								updateAdapterData(sportDatas);
							} else {
								// A packet whose byte 5 is 0 starts a new batch, and one whose
								// byte 5 is 95 closes it; only the closed batch is resolved and
								// stored.
								if (value[5] == 0) {
									datas.clear();
								}
								datas.add(value);
								if(value[5]==95){
									ArrayList<SportData> sportDatas = ResolveData
											.ResolveValue(datas,
													deviceAddress);
									datas.clear();
									updateAdapterData(sportDatas);
								}
							}
						} else if (value[0] == 7) {
							// The first totals packet (byte 1 equal to 0) carries the date, steps
							// and calorie; the calorie raw value is divided by 100, e.g. 12345
							// becomes 123.45.
							if (value[1] == 0) {
								String date = ResolveData.getDate(value[3],
										value[4], value[5]);
								int lowS = ResolveData.getLowValue(value[8]);
								int highS = ResolveData.getHighValue(value[7]);
								int lowC = ResolveData.getLowValue(value[14]);
								int highC = ResolveData.getHighValue(value[13]);
								int steps = lowS + highS;
								float caloir = lowC + highC;
								totalData.setDate(date);
								totalData.setSteps(steps);
								totalData.setCalorie(caloir/100);
								updateCicleProgress(steps, caloir/100);
							} else if (value[1] == 1) {
								int lowD = ResolveData.getLowValue(value[8]);
								int highD = ResolveData.getHighValue(value[7]);
								int lowT = ResolveData.getLowValue(value[10]);
								int highT = ResolveData.getHighValue(value[9]);
								int distance = lowD + highD;
								int time = lowT + highT;
								if (value[2] == 0) {
								}
								totalData.setDistance(distance);
								totalData.setTime(time);
								// The next day's request is sent before the insert, but totalData
								// is replaced only later in sendTotalData, so the insert still
								// writes this day's record.
								sendNextDay();
								detailDao.insertSportData(totalData);
							}
						}
					}

				} else if (action
						.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {
				} else if (action
						.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
					isConnected = false;
					MyLog.i("手环已断开");
					Toast.makeText(getActivity(), "手环已断开", Toast.LENGTH_SHORT)
							.show();

					Drawable drawable = getResources().getDrawable(
							R.drawable.home_bluetooth);
					titleView.setTitleRightDrawable(drawable);
					if (reFreshView.isRefreshing()) {
						reFreshView.onRefreshComplete();
					}
				} else if (action.equals("onDescriptorWrite")) {
					timer.cancel();
					if(!getActivity().isDestroyed()){
						progressDialog.dismiss();
					}
					MyLog.i("手环已连接");
					Toast.makeText(getActivity(), "手环已连接", Toast.LENGTH_SHORT)
							.show();
					isConnected = true;
					Drawable drawable = getResources().getDrawable(
							R.drawable.home_bluetooth_connected);
					titleView.setTitleRightDrawable(drawable);
					sendTime();
				}else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) { 
					// The SMS switch is re-read on each message, so a settings change takes effect
					// without reconnecting. One packet is sent to the bracelet per PDU.
					isSmsClock = spUtil.getSpBoolean(SP_SMS);
					Bundle bundle = intent.getExtras();
					Object messages[] = (Object[]) bundle.get("pdus");
					SmsMessage smsMessage[] = new SmsMessage[messages.length];
					for (int n = 0; n < messages.length; n++) {
						smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
						String sender = smsMessage[n].getDisplayOriginatingAddress();
						if (mDevice != null) {
							if (mDevice.isConnected()&& isSmsClock) {
								int type=spUtil.getSpInteger(DEVICE_TYPE);
								mDevice.sendData(Tools.getSendMessageValue(1, type, sender, getActivity()));
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Packs six two-character fields of the formatted time, at offsets 0, 3, 6, 9, 12 and 15,
	 * through Tools.getBcd into bytes 1 to 6. Byte 15 is the sum of bytes 0 to 14, wrapping as a
	 * byte.
	 */
	private void sendTime() {
		byte[] value = new byte[16];
		String time = DateUtil.getformatTime();
		value[0] = 1;
		value[1] = (byte) Tools.getBcd(time.substring(0, 2));
		value[2] = (byte) Tools.getBcd(time.substring(3, 5));
		value[3] = (byte) Tools.getBcd(time.substring(6, 8));
		value[4] = (byte) Tools.getBcd(time.substring(9, 11));
		value[5] = (byte) Tools.getBcd(time.substring(12, 14));
		value[6] = (byte) Tools.getBcd(time.substring(15));
		for (int i = 7; i < value.length - 1; i++) {
			value[i] = 0;
		}
		for (int i = 0; i < value.length - 1; i++) {
			value[15] += value[i];
		}
		if (isConnected) {
			mDevice.sendData(value);
		}
	}

	/**
	 * Stores every resolved record, but redraws only when the batch's date is the day on screen.
	 * It always continues the sync chain with the totals request for the same offset.
	 */
	public void updateAdapterData( ArrayList<SportData> sportDatas) {
		dbDao.insertDatas(sportDatas);
		if(sportDatas.size()!=0){
			String date = sportDatas.get(0).getDate();
			reFreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"同步日期：" + date);
			if (date.equals(dayOfHome)) {
				sortDatas(sportDatas);
			}	
		}
		sendTotalData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregisters the static receiver and stops call listening so neither outlives this
			// fragment.
			getActivity().unregisterReceiver(receiver);
		}
		tm.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
		if (timer != null) {
			timer.cancel();
		}
		if (mDevice != null) {
			handler.removeCallbacks(null);
			mDevice.exitAll();
			mDevice=null;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "蓝牙未开启，不能连接手环", Toast.LENGTH_SHORT)
					.show();
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			break;
		case R.id.button_enable_confim:
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
		   // After enabling the adapter, this pauses the calling thread for one second and then
		   // repeats the connect logic of initDevice, without the dialog-showing guard.
		   mBluetoothAdapter.enable();
		   try{
				Thread.sleep(1000);
			}catch(Exception e){
				
			}
				if (deviceAddress != null) {
					if (mDevice != null) {
						if (!mDevice.isConnected()) {
							progressDialog.show();
							mDevice.connected(deviceAddress);
							startConntDialog();
						}
					} else {
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity()
								.getApplicationContext(), deviceAddress);
						startConntDialog();
					}
				}
			break;

		case R.id.imageView_home_left:
			// Moves dayOfHome one day in either direction, then updates the date label and reloads
			// that day's stored data.
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			changeDate();
			findTodayData();
			break;
		case R.id.imageView_home_right:
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			changeDate();
			findTodayData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (isConnected) {
			// Gives up when the shown day is more than 29 days back. Otherwise the start offset
			// comes from the last saved date rather than from the shown day.
			if (getSendDay() > 29) {
				refreshView.onRefreshComplete();
			} else {
				sendDay = getSendDate();
				updateData();
			}
		} else {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * Re-reads the call switch on every state change. A ringing call sends the incoming number;
	 * off-hook and idle send a fixed packet whose last byte, 82, equals 77 + 5 under the same sum
	 * rule used by the other commands.
	 */
	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			byte[] phone = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				int type=spUtil.getSpInteger(DEVICE_TYPE);
				phone = Tools.getSendMessageValue(0, type, incomingNumber, getActivity());
				if (mDevice != null) {
					if (mDevice.isConnected()&& isPhoneClock) {
						mDevice.sendData(phone);
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_IDLE:
				phone[0] = 77;
				phone[1] = 5;
				phone[15] = 82;
				if (mDevice != null) {
					if (mDevice.isConnected()&& isPhoneClock) {
						mDevice.sendData(phone);
					}
				}
				break;
			default:
				break;
			}
		}

	}
	
	
}
