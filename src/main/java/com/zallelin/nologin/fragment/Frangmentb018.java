/*
 * Drives a home screen for a bracelet whose stored device type is 5. It connects over BLE, pulls
 * several days of sport and sleep history, and shows today's or a past day's sport or sleep
 * summary with a chart. On creation it checks for Bluetooth support, starts listening to call
 * state, and registers one receiver for the device service's data, disconnect and descriptor-write
 * broadcasts and for incoming SMS. It then loads stored data for dayOfHome and tries to connect.
 * Sync is a request/reply loop: detail data for day index sendDay, then that day's totals, then
 * the next lower index, until index 0. showType and dayOfHome together decide what findTodayData
 * reads and shows.
 */
package com.zallelin.nologin.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.B018Cicle;
import com.zallelin.nologin.customview.MyColumnView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class Frangmentb018 extends Fragment implements MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener, View.OnClickListener, ShareDialog.shareFinishListener {
	/**
	 * Static, so one connection object is shared by every instance of this fragment. It stays null
	 * until the first connect attempt and is set back to null in onDestroy.
	 */
	public static BraceletDevice mDevice;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * progressDialog is showing while a connect attempt is in progress and also guards against
	 * starting a second one. sycDialog covers a history sync from startSycData until sendNextDay
	 * reaches day 0.
	 */
	private ProgressDialog progressDialog,sycDialog;
	/**
	 * A preference key under which the paired MAC is stored, not an address itself.
	 */
	private String DEVICE_MAC = "address";
	private String deviceAddress;
	/**
	 * Both flags are re-read from preferences on every call or SMS event, so a changed setting
	 * applies to the next event.
	 */
	public boolean isPhoneClock,isSmsClock;
	private MyTitleView titleView;

	private ColumnChartView columnChartViewSport;
	private TextView tv_dataTips;

	/**
	 * Buffers raw 0x43/0xf0 packets of one detail batch until the closing packet arrives.
	 */
	private ArrayList<byte[]> datas;
	private SportDetailDao detailDao;
	private MyColumnView mColumnView;
	/**
	 * A new object is made for each total-data request and filled by two separate 0x07 replies.
	 * While it is null, any 0x07 reply is ignored.
	 */
	private SportData totalData;
	private ViewFlipper viewFlipper;



	private TextView tv_b018_sleep, tv_b018_heartTop, tv_b018_caloire;
	private TextView tv_b018_step, tv_b018_time;
	private TextView tv_b018_lightSleep, tv_b018_heartBottom;

	private String spName = "zallelin_userinfo";

	private BroastRecevice mreceiver;

	private TelephonyManager tm;
	private MyPhoneListener phoneListener;


	
	/**
	 * The day on screen, as a DateUtil.getformatDay string. It is compared to today by plain
	 * string equality.
	 */
	private String dayOfHome;
	private LinearLayout b018_sleep, b018_sport,history_sleep_goal_layout,sport_goal_LinearLayout;
	private RelativeLayout history_goal_Layout;
	private TextView tv_b018_deepSleep,tv_history_sleep_goal;
	/**
	 * True from startSycData until sendNextDay finishes at day 0. While set, changeDate does not
	 * switch the device into real-time meter mode.
	 */
	private boolean isSycData;

	private B018Cicle b018Cicle;
	private RelativeLayout rl_cicle_b018;
	private int sleepIndex = 0;
	private Drawable drawableConnect,drawableUnConnect;

	private ImageView iv_next, iv_pro;
	private TextView tv_date;
	private TextView tv_b018_goal,tv_history_goal_title;
	private DbDao dbDao;

	private TextView tv_Distance;
	private TextView tv_history_goal;
	private Button home_sport, home_sleep;
	/**
	 * 0 shows sport and 1 shows sleep. It is set only by the two mode buttons.
	 */
	private int showType = 0;
	private Timer timer;
	private TimerTask task;
	
	private String DEVICE_TYPE = "device_type";
	/**
	 * The stored device type for which initDevice tries to connect. Any other type leaves the
	 * device untouched.
	 */
	private int DEVICE_B018 = 5;
	private ShSwitchView iv_enable_heart;
	/**
	 * Set by a 0x69 packet and cleared by 0x6a or a disconnect. changeDate uses it to choose
	 * between the heart panel and the enable switch.
	 */
	private boolean isEnableHeart;
	/**
	 * Static because getSwitch is static. It is only assigned in onCreateView, so getSwitch needs
	 * a created view first.
	 */
	private static SharePrefenceUtils spUtil;
	private static  String SP_QQ="zallelin_qq";
	private static String SP_WECHART = "zallelin_wechart";
	private String SP_PHONE="zallelin_phone";
	private String SP_SMS="zallelin_sms";
	
	private int lightSleep,deepSleep;
	private int detaileStep;
	
	/**
	 * Everything past the two adapter checks runs only when BLE is available. Otherwise the
	 * activity is finished and the DAOs, receiver, dialogs and phone listener stay null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frangment_b018, null);
		initView(view);
		// Assigned after initView, so initView and the changeDate it calls must not touch spUtil.
		spUtil = new SharePrefenceUtils(getActivity(),SharePrefenceUtils.SP_NAME);
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG)
					.show();
			getActivity().finish();
		} else {
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.ble_not_supported),
						Toast.LENGTH_LONG).show();
				getActivity().finish();
			} else {
				tm = (TelephonyManager) getActivity().getSystemService(
						Context.TELEPHONY_SERVICE);// 获取telephone管理者
				phoneListener = new MyPhoneListener();
				// Call-state changes go to MyPhoneListener, which forwards them to the bracelet.
				tm.listen(phoneListener,
						PhoneStateListener.LISTEN_CALL_STATE);

				detailDao = new SportDetailDao(getActivity());
				dbDao = DbDao.getDBdao(getContext().getApplicationContext());
				deviceAddress = spUtil.getSpString(DEVICE_MAC);
				// Needs detailDao, dbDao and deviceAddress to be set first, because it queries by
				// address and dayOfHome.
				findTodayData();
				registerFilter();
				
				sycDialog = new ProgressDialog(getActivity());
				sycDialog.setTitle(getResources().getString(R.string.syc_data));
				sycDialog.setCancelable(false);
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getResources().getString(R.string.connectting));
				progressDialog.setCancelable(false);
				
				// Both icons must exist before initDevice runs below, since it sets one of them on
				// the title bar.
				drawableConnect = getResources().getDrawable(R.drawable.refresh_hone);
		 		drawableUnConnect = getResources().getDrawable(R.drawable.home_bluetooth);
		 		 

				initDevice();

			}

		}
		return view;
	}
	/**
	 * The receiver gets four actions: device data, GATT disconnect, descriptor write and SMS
	 * received. It is unregistered in onDestroy.
	 */
	private void registerFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("onDescriptorWrite");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		mreceiver = new BroastRecevice();
		getActivity().registerReceiver(mreceiver, filter);
	}
	/**
	 * True only when the viewed day is today. Live packets use it so they never overwrite a
	 * history view.
	 */
	private boolean checkDate() {
		String nowDate = DateUtil.getformatDay(new Date());
			if (nowDate.equals(dayOfHome)) {
				return true;
			}
			return false;
	}
	
	/**
	 * Binds the widgets, wires the listeners and starts on today. It ends with changeDate so the
	 * date label and panel visibility match today.
	 */
	private void initView(View view) {
		datas = new ArrayList<>();
	
		
		tv_b018_heartBottom = (TextView) view
				.findViewById(R.id.textView_b018_home_heart);
		tv_b018_heartTop =  (TextView) view.findViewById(R.id.textView_b018_heartTop);
		
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_b018_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);

		iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);

		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		dayOfHome = DateUtil.getformatDay(new Date());
		
		tv_b018_caloire = (TextView) view
				.findViewById(R.id.textView_b018_caloire);
		tv_b018_step = (TextView) view.findViewById(R.id.textView_b018_step);
		tv_b018_time = (TextView) view.findViewById(R.id.textView_b018_time);
 
 		
 		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);

		viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);

		
		columnChartViewSport = (ColumnChartView) view
				.findViewById(R.id.home_data_b018);
		columnChartViewSport.setZoomEnabled(false);
		mColumnView = (MyColumnView) view
				.findViewById(R.id.myColumnView_b018);

		
		
		home_sleep = (Button) view.findViewById(R.id.button_b018_sleep);
		home_sleep.setOnClickListener(this);
		home_sport = (Button) view.findViewById(R.id.button_b018_sport);
		home_sport.setOnClickListener(this);
		rl_cicle_b018 = (RelativeLayout) view.findViewById(R.id.rl_b018_cicle);

		// sleep----------------
		b018_sleep = (LinearLayout) view.findViewById(R.id.cicle_b018_sleep);
		b018_sport = (LinearLayout) view.findViewById(R.id.cicle_b018_sport);
		tv_Distance = (TextView) view.findViewById(R.id.textView_b018_distance);
		tv_b018_sleep = (TextView) view
				.findViewById(R.id.textView_b018_totalSleep);
		tv_b018_lightSleep = (TextView) view
				.findViewById(R.id.textView_b018_light_sleep);
		tv_b018_deepSleep = (TextView) view
				.findViewById(R.id.textView_b018_deepSleep);
		
		tv_b018_goal = (TextView) view.findViewById(R.id.textView_b018_home_goal);
		
	
		view.findViewById(R.id.button_home_share).setOnClickListener(this);
		
		 sport_goal_LinearLayout = (LinearLayout) view.findViewById(R.id.b018_sport_goal_linear);
		 b018Cicle = (B018Cicle) view.findViewById(R.id.bCicle1);

		 

		 tv_history_goal_title = (TextView) view.findViewById(R.id.textView_b018_hearGoal);
		
		 history_goal_Layout= (RelativeLayout) view.findViewById(R.id.rl_b018_cicle2);
		 
		 tv_history_goal = (TextView) view.findViewById(R.id.textView_b018_home_heartGoal);
		 
		 history_sleep_goal_layout = (LinearLayout) view.findViewById(R.id.b018_home_history_sleepgoal);
		 tv_history_sleep_goal = (TextView) view.findViewById(R.id.textView_b018_sleep_pencent);

		 iv_enable_heart = (ShSwitchView) view.findViewById(R.id.imageView_enable_heart);
		 
		 // The switch starts off. Turning it on only sends the enable request while connected;
		 // otherwise it snaps back. The heart panel itself appears only when the device answers
		 // with 0x69.
		 iv_enable_heart.setOn(false);
		 iv_enable_heart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
	            @Override
	            public void onSwitchStateChange(boolean isOn) {
	            	if (isOn) {
	            		if (mDevice !=null && mDevice.isConnected()) {
	            			enableHeart();
						}else{
							iv_enable_heart.setOn(false);
						}
					}
	            	
	            }
	        });
		 // Sets the shared Tools.NeedMove flag while a finger is down on the switch. Returning
		 // false lets the switch still handle the touch.
		 iv_enable_heart.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Tools.NeedMove = true;
					break;
				case MotionEvent.ACTION_UP:
					Tools.NeedMove = false;
					break;

				default:
					break;
				}
				return false;
			}
		});
		 changeDate();
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initDevice();
			
			dayOfHome= DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
		}
	}
	/**
	 * Runs only for device type 5. If Bluetooth is off, it asks the user to enable it. With no
	 * saved address, it shows the unconnected icon. With a device that is not connected, it
	 * reconnects unless a connect is already in progress. When connected, it may resend the time.
	 * With no device yet, it builds one. Any branch that does not return starts the 30-second
	 * connect timer.
	 */
	private void initDevice(){
		int type = spUtil.getSpInteger(DEVICE_TYPE);
		if (type == DEVICE_B018) {
			deviceAddress = spUtil.getSpString(DEVICE_MAC);
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			}else{
				if (deviceAddress == null) {
					 titleView.setTitleRightDrawable(drawableUnConnect);
					return;
				}else{
					if (mDevice !=null) {
						if (!mDevice.isConnected()) {
							 // A showing progress dialog means a connect is already running, so a
							 // second one is not started.
							 if (progressDialog.isShowing()) {
									return;
								}
								titleView.setTitleRightDrawable(drawableUnConnect);
								progressDialog.show();
								mDevice.connected(deviceAddress);
						}else{
							titleView.setTitleRightDrawable(drawableConnect);
							if (Tools.isChanged) {
								// The flag is cleared before the delayed send, so each change
								// produces a single time packet, sent after 500 ms.
								Tools.isChanged = false;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mDevice.sendData(SendData.sendTime());
									}
								}, 500);
							}
						
						}
					}else{
						titleView.setTitleRightDrawable(drawableUnConnect);
						if (progressDialog.isShowing()) {
							return;
						}
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity()
								.getApplicationContext(), deviceAddress);
						}
					
					startConntDialog();
				}
				
			}
				
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Stores the resolved records. If the first record has a date, it moves the screen to that day
	 * and names the day in the sync dialog. An empty list, as from a 0x43/0xff packet, goes
	 * straight to the totals request. An empty date returns before the totals are requested.
	 */
	public void updateAdapterData(ArrayList<SportData> sportDatas){
		dbDao.insertDatas(sportDatas);
		if (sportDatas.size()!=0) {
			String date = sportDatas.get(0).getDate();
			
			if (TextUtils.isEmpty(date)) {
				return;
			}
			sycDialog.setMessage(getResources().getString(R.string.Sync_the_data_on)+ date);
			dayOfHome = date;
			changeDate();
		}
		
			sendTotalData();
	}
	/**
	 * Index of the day being synced, counted down toward 0. startSycData recomputes it, capped at
	 * 14.
	 */
	private int sendDay=14;
	/**
	 * First refreshes the display. At index 0 it ends the sync and sends enableSleep(1). Otherwise
	 * it requests detail data for the next lower index. Starting from 3, details are fetched for
	 * 3, 2, 1 and 0, and the sync ends after the totals for day 0 are stored.
	 */
	private void sendNextDay(){
		findTodayData();
		if (sendDay == 0) {
			isSycData = false;
			if (!getActivity().isDestroyed()) {
				sycDialog.dismiss();
			}
			
			mDevice.sendData(SendData.enableSleep(1));
		}else{
			sendDay--;
			mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}
	}
	/**
	 * Only when connected. It replaces totalData so the two upcoming 0x07 replies fill a fresh
	 * record for index sendDay.
	 */
	private void sendTotalData() {
		if (mDevice!=null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}
		
	}

	/**
	 * OK turns Bluetooth on and connects through startConnected. Cancel does nothing.
	 */
	private void enableBluetooth() {
		new AlertDialog.Builder(getActivity())
				.setMessage(
						getResources().getString(
								R.string.Whether_to_open_the_bluetooth))
				.setTitle(
						getResources().getString(R.string.enable_bluetooth))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startConnected();
							}

						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create().show();

	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. Message 9 carries the connect timeout from the Timer thread back to that
	 * looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				if (!mDevice.isConnected()) {
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					
					mDevice.disconnectedDevice();
					Toast.makeText(getActivity(),
							getResources().getString(R.string.disonnected), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The connect runs one second after enabling the adapter. With no saved address, Bluetooth is
	 * only switched on.
	 */
	private void startConnected() {
		mBluetoothAdapter.enable();
		if (deviceAddress != null) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mDevice != null) {
						if (!mDevice.isConnected()) {
							progressDialog.show();
							mDevice.connected(deviceAddress);
							startConntDialog();
						}
					}else{
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity()
								.getApplicationContext(), deviceAddress);
						startConntDialog();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Every call makes a new Timer and overwrites timer and task. Only the most recent one is
	 * cancelled by the receiver or by onDestroy. The task fires once, 30 seconds later.
	 */
	private void startConntDialog(){
		timer = new Timer();
		 task = new TimerTask()
		{
			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the UI thread.
				if (!getActivity().isDestroyed()) {
					progressDialog.dismiss();
				}
				
				if (progressDialog.isShowing()) {
					if (mDevice != null && !mDevice.isConnected()) {
						handler.sendEmptyMessage(9);
					}
				}
			}
		};
		timer.schedule(task,1000 * 30);
	}


	
	/**
	 * Handles every registered broadcast. For device data, the first byte of the payload picks the
	 * handling. While Tools.isChoice is set, all broadcasts are ignored.
	 */
	class BroastRecevice extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Tools.isChoice) {
				return;
			}
				final String action = intent.getAction();
				final byte[] value = intent
						.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
					if (value == null || value.length == 0) {
						return;
					}
					// Detail batches. A second byte of 0xff means no detail data, so an empty list
					// is passed on. For 0xf0 packets, byte 5 equal to 0x00 starts a new batch and
					// 0x5f closes it, so that all buffered packets are resolved together.
					if (value[0] == 0x43 && value.length >= 2) {
						if (value[1] == (byte) 0xff) {
							ArrayList<SportData> sportDatas = new ArrayList<>();
							updateAdapterData(sportDatas);
						}else if (value[1] == (byte) 0xf0 && value.length >= 6) {
							if (value[5] == (byte) 0x00) {
								datas.clear();
							}
							datas.add(value);
							if (value[5] == (byte)0x5f) {
								ArrayList<SportData> sportDatas = ResolveData.ResolveValue(datas,deviceAddress);
								datas.clear();
								updateAdapterData(sportDatas);
							}
						}
					}else if(value[0] == 0x07 && value.length >= 2){
						if (value[1] == (byte) 0x00 && value.length >= 15 && totalData != null) {
							String date = ResolveData.getDate(value[3], value[4],value[5]);
							
							// Steps are summed from parts taken from bytes 6 to 8, and calories
							// from bytes 12 to 14. Calories are stored as the sum divided by 100,
							// so a raw 12340 becomes 123.4.
							int lowS =  ResolveData.getLowValue(value[8]);
							int highS = ResolveData.getHighValue(value[7]);
							int thidS = ResolveData.getHighValue(value[6]);
							
							int lowC =  ResolveData.getLowValue(value[14]);
							int highC = ResolveData.getHighValue(value[13]);
							int thidC = ResolveData.getHighValue(value[12]);
							int steps = lowS+highS+thidS;
							float caloir = lowC+highC+thidC;
						
							totalData.setDate(date);
							totalData.setSteps(steps);
							totalData.setCalorie(Tools.getBigDecimal(caloir/100.f, 1).floatValue());
						
						}else if(value[1] == (byte) 0x01 && value.length >= 11 && totalData != null){
							
							int lowD =  ResolveData.getLowValue(value[8]);
							int highD = ResolveData.getHighValue(value[7]);
							int thidD = ResolveData.getHighValue(value[6]);
							
							int lowT =  ResolveData.getLowValue(value[10]);
							int highT = ResolveData.getHighValue(value[9]);
							
							int distance =lowD+highD+thidD;
							int time = lowT+highT;
							if (value[2]==(byte)0x00) {
							}
							totalData.setDistance(distance);
							totalData.setTime(time);
							// The record is saved only after this second reply. The next day is
							// then requested, which keeps the sync loop going.
							detailDao.insertSportData(totalData);
							sendNextDay();
							
						}
						
					}else if (value[0] == 0x01) {
						// A packet starting with 0x01 triggers a full history sync.
						startSycData();
					}else if (value[0] == (byte)0x69 && value.length >= 2) {
						// The heart reading in byte 1 is shown only when viewing today, but the
						// enabled flag is set in any case.
						isEnableHeart = true;
						if (checkDate()) {
							iv_enable_heart.setVisibility(View.INVISIBLE);
							rl_cicle_b018.setVisibility(View.VISIBLE);
							tv_b018_heartBottom.setText(""+ResolveData.getLowValue(value[1]));
						}
					}else if (value[0] == (byte) 0x09 && value.length >= 15) {
						// Live sport packet, used only in sport mode on today. Calories are
						// divided by 100 here; distance is passed raw, and updateDisplay divides
						// it by 100.
						if (showType != 1) {
							if (checkDate()) {
								int steps = ResolveData.getValue(value[1]) +ResolveData.getHighValue(value[2]) +ResolveData.getLowValue(value[3]);
								
								int cal = ResolveData.getValue(value[7]) +ResolveData.getHighValue(value[8]) +ResolveData.getLowValue(value[9]);
								int km= ResolveData.getValue(value[10]) +ResolveData.getHighValue(value[11]) +ResolveData.getLowValue(value[12]);
								
								int activityTime= ResolveData.getHighValue(value[13]) +ResolveData.getLowValue(value[14]);
								
								updateDisplay(cal/100f, steps, km, activityTime);
							}
						}
					}else if (value[0] == (byte)0x62 ) {
						// The device is answered by switching it back into real-time meter mode.
						mDevice.sendData(SendData.startRealTimeMeterMode());
					}else if (value[0] == (byte) 0x6a) {
						isEnableHeart = false;
						iv_enable_heart.setOn(false);
						tv_b018_heartBottom.setText("_ _");
						if (checkDate()) {
							iv_enable_heart.setVisibility(View.VISIBLE);
							rl_cicle_b018.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
					 // Clears the heart state, connection icon, dialogs and connect timer. On
					 // today's view it brings back the enable switch.
					 isEnableHeart = false;
					 iv_enable_heart.setOn(false);
					 Drawable drawableRight = getResources().getDrawable(R.drawable.home_bluetooth);
			 		 titleView.setTitleRightDrawable(drawableRight);
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					
					if (timer != null) {
						timer.cancel();
					}
					if (sycDialog !=null) {
						if (!getActivity().isDestroyed()) {
							sycDialog.dismiss();
						}
						
					}
					if (checkDate()) {
						iv_enable_heart.setVisibility(View.VISIBLE);
						rl_cicle_b018.setVisibility(View.INVISIBLE);
					}
					
					tv_b018_heartBottom.setText("_ _");
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Bluetooth_Disconnected),
							Toast.LENGTH_SHORT).show();
					
					
					
				} else if (action.equals("onDescriptorWrite")) {
					if (timer !=null) {
						timer.cancel();
					}
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					
					Drawable drawableRight = getResources().getDrawable(R.drawable.refresh_hone);
			 		titleView.setTitleRightDrawable(drawableRight);
			 		
					Toast.makeText(getActivity(),getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
					mDevice.sendData(SendData.sendTime());
				}else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
					 // The SMS preference and device type are read for each broadcast. Each PDU
					 // that is a byte array is decoded on its own, so a message in three parts
					 // sends the sender three times.
					 isSmsClock =spUtil.getSpBoolean(SP_SMS);
					 int type = spUtil.getSpInteger(DEVICE_TYPE);
					Bundle extras = intent.getExtras();
					if (extras == null || !(extras.get("pdus") instanceof Object[])) {
						return;
					}
					Object[] pdus = (Object[]) extras.get("pdus");
					for(Object pdu:pdus){
						if (!(pdu instanceof byte[])) {
							continue;
						}
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
						String sender = smsMessage.getDisplayOriginatingAddress();
						if (mDevice!=null && mDevice.isConnected() && isSmsClock) {
							mDevice.sendData(Tools.getSendMessageValue(1,type,sender,getActivity()));
						}
					}
				}
			
		}
		
	}
	
	/**
	 * The goal percent is steps/100, capped at 100. For example, 4567 steps gives 45 and a
	 * progress of 0.45, while 12000 steps gives 100. Distance is divided by 100 to two decimals,
	 * so 250 becomes 2.5. Time arrives in minutes and is turned into seconds for sec2Time.
	 */
	private void updateDisplay(float caloir,int steps,float distance,int time){
		tv_b018_caloire.setText(Tools.getBigDecimal(caloir,1)+"\nKcal");
		tv_b018_step.setText(""+steps);
		String distanceS = Tools.getBigDecimal(distance/100,2)+"\nKM";
		tv_Distance.setText(distanceS);
		tv_b018_time.setText(Tools.sec2Time(time*60));
		
	
		int goa = steps/100;
		if (goa > 100) {
			goa = 100;
		}
		float progress = (float)goa/100f;
		if (progress>1.f) {
			progress = 1.0f;
		}
		
		b018Cicle.startAnim(progress);
		tv_b018_goal.setText(goa + "\n%");
		tv_history_goal.setText(goa+"");
	}
	
	/**
	 * Forwards call events to the connected bracelet when phone alerts are on. Ringing sends the
	 * incoming number as message type 0. Idle and off-hook both send the same fixed packet.
	 */
	class MyPhoneListener extends PhoneStateListener//手机电话状态
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			 isPhoneClock =spUtil.getSpBoolean(SP_PHONE);
			
			// Zero-filled. Only bytes 0, 1 and 15 are set for the idle and off-hook packet.
			byte[] phone = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE://挂断
				phone[0] = 0x4D;
				phone[1] = 0x04;
				phone[15] = 0x51;
				if (mDevice!=null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(phone);
				}
				
				break;
			case TelephonyManager.CALL_STATE_RINGING://来电状态
				int type = spUtil.getSpInteger(DEVICE_TYPE);
				if (mDevice!=null && mDevice.isConnected() && isPhoneClock) {
					phone = Tools.getSendMessageValue(0,type,incomingNumber,getActivity());
					mDevice.sendData(phone);
				}
				
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接听
				phone[0] = 0x4D;
				phone[1] = 0x04;
				phone[15] = 0x51;
				if (mDevice!=null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(phone);
				}
				
				break;
			}
		}
	}

	/**
	 * Sport mode refreshes the summary numbers from the daily record and charts every record of
	 * dayOfHome. Sleep mode builds a noon-to-noon window. For the 10th, it takes records of the
	 * 10th from 12:00 on plus records of the 11th before 12:00. The local datas here hides the
	 * packet buffer field, which stays untouched.
	 */
	private void findTodayData() {
		if (showType == 0) {
			SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
			updateDisplay(data.getCalorie(),data.getSteps(),data.getDistance(),data.getTime());
		}
		ArrayList<SportData> sleepData = new ArrayList<>();		if (showType == 1) {//sleep
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress,
					dayOfHome);
			ArrayList<SportData> nextDayDatas = dbDao.queryData(deviceAddress,
					DateUtil.getNextDay(dayOfHome));
			for (SportData data : datas) {
				String time = data.getTime_bucket();
				if (DateUtil.getTimeDate(time).compareTo(
						DateUtil.getTimeDate("12:00")) != -1) {//时间大于等于12
					sleepData.add(data);
				}
			}
			for (SportData data : nextDayDatas) {
				String time = data.getTime_bucket();
				if (DateUtil.getTimeDate(time).before(
						DateUtil.getTimeDate("12:00"))) {
					sleepData.add(data);
				}
			}
		}else{
			sleepData = dbDao.queryData(deviceAddress,
					dayOfHome);
		}
      showSportView(sleepData);
	}

	/**
	 * Sleep mode feeds both the custom column view and the sleep summary. Sport mode resets the
	 * goal title and draws the hourly step chart.
	 */
	private void showSportView(ArrayList<SportData> sportDatas) {
		if (showType == 1) {
			mColumnView.updateData(sportDatas);
			generateSleepChartData(sportDatas);
		}else {
			tv_history_goal_title.setText(getResources().getString(R.string.Daily_Goal));
			columnChartViewSport.setColumnChartData(generateColumnChartData(sportDatas));
		}
	}
	
	/**
	 * Sums deep and light sleep minutes and shows each as hours to one decimal. The quality
	 * percent is deep/total, cut from the text of the float rather than rounded. 0.456 gives "45",
	 * 0.5 gives "50", and 0.05 gives "5". No sleep gives "0".
	 */
	private void generateSleepChartData(ArrayList<SportData> sportDatas){
		int count = sportDatas.size();
		int deepSleep = 0,lightSleep=0;
		for (int i = 0; i < count; i++) {
			if (sportDatas == null || sportDatas.size()==0) {
				continue;
			}
			SportData data = sportDatas.get(i);
			if (data == null) {
				continue;
			}
			deepSleep += data.getDeepSleep();
			lightSleep += data.getLightSleep();
		}
		
		float sleep = deepSleep + lightSleep;
		
		float totalSleep = sleep / 60.f;
		String timeS = Tools.getBigDecimal(totalSleep, 1)
				+ "\n"+getResources().getString(R.string.history_hour);
		tv_b018_sleep.setText(timeS);
		float fLight = lightSleep / 60.f;
		String timeLight = Tools.getBigDecimal(fLight, 1) + "\n"+getResources().getString(R.string.history_hour);
		tv_b018_lightSleep.setText(timeLight);
		float fDeep = deepSleep / 60.f;
		String timeDeep = Tools.getBigDecimal(fDeep, 1) + "\n"+getResources().getString(R.string.history_hour);
		tv_b018_deepSleep.setText(timeDeep);
		
		float p = 0.f ;
		if (sleep != 0) {
			p = (float)deepSleep / sleep;
		}
		String progressS ;
		if (p==0.f) {
			progressS="0";
		}else if (p==1.0f) {
			progressS = "100";
		}else if (p < 0.1f) {
			progressS = String.valueOf(p).substring(3, 4);
		}
		else if (String.valueOf(p).length()>=4) {
			progressS = ""+String.valueOf(p).substring(2, 4);
		}else{
			progressS = String.valueOf(p).substring(2)+"0";
		}
		
		tv_history_sleep_goal.setText(progressS + "\n%");
		tv_history_goal.setText(progressS + "");
		tv_history_goal_title.setText(getResources().getString(R.string.Quality_Sleep));
		b018Cicle.startAnim(p);
	}
	

	

	/**
	 * Highlights the chosen mode button, flips to child 0 for sport or 1 for sleep, swaps the
	 * summary panels, then reloads the data.
	 */
	private void showTodayData() {
		if (showType == 1) {
			home_sleep.setBackgroundResource(R.drawable.home_sleep_pressed);
			home_sport.setBackgroundResource(R.drawable.home_sport_nomal);
			viewFlipper.setDisplayedChild(1);
			b018_sleep.setVisibility(View.VISIBLE);
			tv_dataTips.setVisibility(View.GONE);
			b018_sport.setVisibility(View.GONE);
		} else {
			home_sleep.setBackgroundResource(R.drawable.home_sleep_nomal);
			home_sport.setBackgroundResource(R.drawable.home_sport_pressed);
			viewFlipper.setDisplayedChild(0);
			b018_sleep.setVisibility(View.GONE);
			b018_sport.setVisibility(View.VISIBLE);
		}
		findTodayData();
	}

	

	/**
	 * Applies the sleep text style when type is 1 and the sport style otherwise, over the
	 * characters from start up to end.
	 */
	private SpannableString getSpannableString(int start, int end, String text,
			int type) {
		SpannableString sp = new SpannableString(text);
		if (type == 1) {
			sp.setSpan(new TextAppearanceSpan(getActivity(),
					R.style.style_b018_sleep), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sp.setSpan(new TextAppearanceSpan(getActivity(),
					R.style.style_b018_sport), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * Builds 24 columns. Column i sums steps of records 4i to 4i+3 in list order, so column 2
	 * covers records 8 to 11. Missing records count as zero. The no-data tip is shown first and
	 * hidden as soon as any record has steps.
	 */
	private ColumnChartData generateColumnChartData(ArrayList<SportData> sportDatas) {
		tv_dataTips.setVisibility(View.VISIBLE);
		int numColumns = 24;
		List<Column> columns = new ArrayList<Column>();
		List<ColumnValue> values;
		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		
		for (int i = 0; i < numColumns; ++i) {
			
			axisValues.add(new AxisValue(i).setLabel((i + "").toCharArray()));
			values = new ArrayList<ColumnValue>();
			if (sportDatas == null || sportDatas.size()==0) {
				values.add(new ColumnValue(0, Color
						.parseColor("#75ffffff")));
			}else{
				int step = 0;
				// each hourly column sums four consecutive records
				for (int j = i*4; j < (i+1)*4 && j<sportDatas.size(); j++) {
					SportData data = sportDatas.get(j);
					if (data == null) {
						continue;
					}
					if (data.getSteps() == 0) {
						continue;
					}
					step += data.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);
				}
				
				values.add(new ColumnValue(step, Color
						.parseColor("#75ffffff")));
			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

		}
		
		ColumnChartData data = new ColumnChartData(columns);
		Axis axisX = new Axis();
		axisX.setValues(axisValues);
		axisX.setTextColor(Color.parseColor("#ef5132"));
		Axis axisY = new Axis().setHasLines(true);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(Color.parseColor("#ef5132"));
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		return data;
	}
	
	@Override
	public void leftOnclick() {
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(
				R.id.slidingmenu);
		menu.toggle();
	}

	@Override
	public void rightOnclick() {
		if (deviceAddress == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.not_pair_device),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {
			if (mDevice != null && mDevice.isConnected()) {
				startSycData();
			} else {
				if (mDevice != null) {
					if (!mDevice.isConnected()) {
						progressDialog.show();
						mDevice.connected(deviceAddress);
						startConntDialog();
					}
					
				}else{
					progressDialog.show();
					mDevice = new BraceletDevice(getActivity()
							.getApplicationContext(), deviceAddress);
					startConntDialog();
				}
				
			}
		}

	}
	/**
	 * Picks the first day index from the dates already saved for this address, capped at 14, and
	 * requests that day's detail data. It needs mDevice to be non-null.
	 */
	private void startSycData(){
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		sendDay = SendData.getSendDate(saveTime);
		if (sendDay > 14) {
			sendDay = 14;
		}
		mDevice.sendData(SendData.OneDayDetailData(sendDay));
		isSycData = true;
		sycDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mreceiver != null) {
			getActivity().unregisterReceiver(mreceiver);
		}
		if (tm != null) {
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		if (timer != null) {
			timer.cancel();
		}
		if (mDevice != null) {
			handler.removeCallbacksAndMessages(null);
			mDevice.exitAll();
			mDevice = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_b018_sleep:
			showType = 1;
			showTodayData();
			break;
		case R.id.button_b018_sport:
			showType = 0;
			showTodayData();
			break;
		case R.id.button_home_share:
			ShareDialog dialog = new ShareDialog(getActivity(), R.style.tipsDialog_style, this);
			dialog.setShotPath(ScreenUtils.snapShotWithoutStatusBar(getActivity()));
			dialog.show();
			break;
		case R.id.imageView_home_left:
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
	
	private void  enableHeart(){
		// Sends the heart-enable request. The UI changes only when the 0x69 reply arrives.
		if (mDevice!=null) {
			mDevice.sendData(SendData.enableHeart(true, 5));
			
		}
	}
	/**
	 * Static access to the notification switches. Type 0 reads the QQ preference and any other
	 * value reads the WeChat one.
	 */
	public static boolean getSwitch(int type) {
		if (type == 0) {//qq
			return spUtil.getSpBoolean(SP_QQ);
			
		}else{
			return spUtil.getSpBoolean(SP_WECHART);
			
		}
	}
	/**
	 * Returns true when the viewed day is today. For today, it shows the live panels, disables the
	 * next arrow and, if connected and not syncing, starts real-time meter mode. For other days,
	 * it shows the history panels. The label drops the first three characters when the first two
	 * match today's.
	 */
	private boolean changeDate(){
		String nowDate = DateUtil.getformatDay(new Date());
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			sport_goal_LinearLayout.setVisibility(View.VISIBLE);
			history_goal_Layout.setVisibility(View.GONE);
			
			if (isEnableHeart) {
				rl_cicle_b018.setVisibility(View.VISIBLE);
				iv_enable_heart.setVisibility(View.INVISIBLE);
			}else{
				rl_cicle_b018.setVisibility(View.INVISIBLE);
				iv_enable_heart.setVisibility(View.VISIBLE);
			}
			history_sleep_goal_layout.setVisibility(View.VISIBLE);
			if (!isSycData) {
				if (!isSycData && mDevice!=null && mDevice.isConnected()) {
					mDevice.sendData(SendData.startRealTimeMeterMode());
				}
			}
			
			return true;
		}else{
			history_goal_Layout.setVisibility(View.VISIBLE);
			history_sleep_goal_layout.setVisibility(View.GONE);
			sport_goal_LinearLayout.setVisibility(View.GONE);
			iv_enable_heart.setVisibility(View.INVISIBLE);
			rl_cicle_b018.setVisibility(View.GONE);
			iv_next.setEnabled(true);
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
			
		}
		return false;
	}
	
	@Override
	public void shareSuccess() {
		
	}
	
	@Override
	public void shareCancel() {
		
	}
	
}
