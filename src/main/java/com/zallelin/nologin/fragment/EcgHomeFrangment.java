/*
 * Home screen for a paired wrist device: it shows one day's steps, calories and sleep from the
 * local database, connects to the device over Bluetooth, and pulls stored history back into the
 * database. Once a connection is confirmed by the "onDescriptorWrite" broadcast, a clock packet is
 * sent; the device's 0x01 reply starts a sync. Each synced day takes a 0x43 detail request,
 * answered by a batch of packets that are stored and regrouped into the list, then a 0x07 totals
 * request, answered by two packets. sendDay then counts down toward 0, one day at a time. Incoming
 * calls and SMS senders are also forwarded to the device when the matching preference is on.
 */
package com.zallelin.nologin.fragment;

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
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.EcgActivityWatch;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HomeSportAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgHomeFrangment extends Fragment implements View.OnClickListener, MyTitleView.TitleLeftOnclikListener,MyTitleView.TitleRightOnclikListener{
	private TextView tv_ecg_result;
	private ImageView iv_ecg_reslut;
	protected Bitmap bmp;
	private String dayOfHome;
	/**
	 * Static, so one device connection is shared by every instance of this fragment; onDestroy
	 * shuts it down and sets it back to null.
	 */
	public static BraceletDevice mDevice;
	private TelephonyManager tm;
	private MyPhoneListener phoneListener;
	private SlidingMenu mSlidingMenu;
	private MyCicleView headView;
	private TextView tv_b005_step;
	private TextView tv_b005_sleep;
	private TextView tv_b005_calorie;
	private ListView listView;
	private DrawerLayout drawerLayout;
	private BluetoothAdapter mBluetoothAdapter;
	private DbDao dbDao;
	/**
	 * Static so getSwitch can read it, but it is only assigned in onCreateView.
	 */
	private static SharePrefenceUtils spUtil;
	private HomeSportAdapter sportAdapter;
	private SportDetailDao detailDao;
	private static Runnable runnable;
	/**
	 * Handles only message 9, which the connection timeout task posts; it tears down the half-open
	 * connection only if the device still reports not connected.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==9&&!mDevice.isConnected()){
				if(!getActivity().isDestroyed()){
					progressDialog.dismiss();
				}
				mDevice.disconnectedDevice();
				Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private String lastSendDay;
	private int totalStep;
	private String deviceAddress;
	private TimerTask task;
	private Timer timer;
	private LinearLayout menu;
	private TextView tv_date;
	private ImageView iv_next;
	private int sleepIndex,deepSleep,lightSleep;
	private Button bt_home_sport;
	private Button bt_home_heart;
	private ImageView iv_pro;
	private TextView tv_name;

	private ImageView iv_head;
	private Bitmap overlay;
	private BitmapDrawable bgbitMAP;
	private float distance;
	private float calorie;
	private int detaileStep;
	private ProgressDialog progressDialog;
	private boolean isScanning;
	private boolean isConnected;
	private int j;
	private int count;
	/**
	 * Buffer of raw 0x43 packets for the day being synced; it is cleared when a batch starts and
	 * again when it is resolved.
	 */
	private ArrayList<byte[]> datas;
	private ProgressDialog sycDialog;
	/**
	 * Totals for the day being synced. sendTotalData replaces it before each 0x07 request, and the
	 * two 0x07 replies fill it in before it is inserted.
	 */
	public SportData totalData;
	private int progressCount;
	private float progress;
	/**
	 * Day offset sent to the device in the 0x43 and 0x07 requests; it counts down to 0 during a
	 * sync.
	 */
	private int sendDay=29;
	/**
	 * Key 0 reads the QQ switch and any other key reads the WeChat switch; a fragment must already
	 * have run onCreateView, because spUtil is set there.
	 */
	public static boolean getSwitch(int key){
		if(key == 0){
			return spUtil.getSpBoolean(SP_QQ);
			
		}else{
			return spUtil.getSpBoolean(SP_WECHART);
		}
	}
	private String qq = "QQ";
	private String DEVICE_MAC="address";
	private String LASTDAY ="lastDay";
	private String spName = "zallelin_userinfo";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String SP_PHONE = "zallelin_phone";
	private String SP_SMS = "zallelin_sms";
	private static String SP_QQ = "zallelin_qq";
	private static String SP_WECHART = "zallelin_wechart";
	private String token;
	private String openId;
	private Dialog dialog;
	private RelativeLayout rl_home;
	private MyTitleView titleView;
	private BroastRecevice receiver;
	private boolean isQQhealth;
	private boolean isPhoneClock;
	private boolean isSmsClock;
	/**
	 * Device type codes compared with the integer stored under DEVICE_TYPE; onResume only acts
	 * when the stored type equals DEVICE_B005.
	 */
	private int DEVICE_J064=0;
	private int DEVICE_J055=1;
	private int DEVICE_B005=2;
	private int DEVICE_J080=3;
	private int DEVICE_J087=4;
	private String DEVICE_TYPE="device_type";
	private int DEVICE_B018=5;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: spUtil must exist before the phone listener can fire, and initView
		// must run before the receiver is registered, because received packets write into the
		// views and the adapter that initView creates.
		View view = inflater.inflate(R.layout.fragment_ecg, null);
		//初始化蓝牙适配器
				final BluetoothManager bluetoothManager =
			            (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				//初始化蓝牙适配器
					mBluetoothAdapter = bluetoothManager.getAdapter();
				// 检查设备上是否支持蓝牙
		        if (mBluetoothAdapter == null) {
		            Toast.makeText(getActivity(), "\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		        }
		        spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);

				tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				phoneListener = new MyPhoneListener();
				// The listener stays registered until onDestroy switches it to LISTEN_NONE.
				tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				sycDialog = new ProgressDialog(getActivity());
				sycDialog.setTitle("\u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				sycDialog.setCancelable(false);
				initView(view);
				
				detailDao = new SportDetailDao(getActivity());
				dbDao = DbDao.getDBdao(getContext().getApplicationContext());
				// A null value means no device has been paired; findTodayData, onResume and
				// rightOnclick all check for it.
				deviceAddress = spUtil.getSpString(DEVICE_MAC);
				registerFilter();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.refresh_hone));
				progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd");
				iv_ecg_reslut= (ImageView) view.findViewById(R.id.home_ecg_xiao);
				tv_ecg_result = (TextView) view.findViewById(R.id.ecg_reslut);
				progressDialog.setCancelable(false);
		return view;
	}
	
	
	/**
	 * Forwards call events to the device. The preference is read again on every state change, so
	 * toggling it takes effect without a restart.
	 */
	class MyPhoneListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			byte[] phone = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle and off-hook send the same fixed 16-byte packet, so the device gets the
				// same signal whether a call ended or was answered.
				phone[0] = 0x4d;
				phone[1] = (byte) 0x05;
				phone[15] = 0x52;
				if(mDevice!=null&&mDevice.isConnected()&&isPhoneClock){
				mDevice.sendData(phone);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				phone[0] = 0x4d;
				phone[1] = (byte) 0x05;
				phone[15] = 0x52;
				if(mDevice!=null&&mDevice.isConnected()&&isPhoneClock){
					mDevice.sendData(phone);
				}
				break;
			// The packet for a ringing call is built by Tools.getSendMessageValue with kind 0, the
			// stored device type and the caller's number; the SMS path uses kind 1 instead.
			case TelephonyManager.CALL_STATE_RINGING:
				if(mDevice!=null&&mDevice.isConnected()&&isPhoneClock){
					int type = spUtil.getSpInteger(DEVICE_TYPE);
					phone = Tools.getSendMessageValue(0, type, incomingNumber, getActivity());
					mDevice.sendData(phone);
				}
				break;
			}
		}
	
	}


	/**
	 * Fills the screen for the day held in dayOfHome: the totals row comes from detailDao and the
	 * list comes from the per-record rows in dbDao.
	 */
	private void findTodayData() {
		if(deviceAddress!=null){
			SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
			updateDisplay(data.getCalorie(),data.getSteps());
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress, dayOfHome);
			sortDatas(datas);
		}
	}
	private void updateDisplay(float calorie,int step) {
		tv_b005_calorie.setText(""+calorie);
		tv_b005_step.setText(""+step);
	}
	/**
	 * Counts the type-0 (sleep) records and shows them divided by four. It then collapses each run
	 * of records sharing a type into that run's first record, which is the only one shown in the
	 * list, and puts the run's light and deep sleep sums on that head record.
	 */
	private void sortDatas(ArrayList<SportData> sportDatas) {
		detaileStep=0;
		sleepIndex=0;
		ArrayList<SportData> datas = new ArrayList<SportData>();
		int sleepQuarters = 0;
		for(SportData data:sportDatas){
			if(data.getType()==0){
				sleepQuarters++;
			}
			}
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, 30 type-0 records show as 7.5, and 3 show as 0.75.
		tv_b005_sleep.setText(Float.parseFloat(df.format(sleepQuarters/4f))+" ");
		
		// Example with types [0,0,1,1,0]: the heads are records 0, 2 and 4. At i=2 records 1 and 0
		// are summed into head 0; head 2 gets zeros; record 4 is summed after the loop.
		for(int i =0;i<sportDatas.size();i++){
			if(i == 0){
				datas.add(sportDatas.get(i));
				if(sportDatas.get(i).getType()==0){
					sleepIndex++;
				}
				// The first record always opens the first group, so later steps can rely on datas
				// never being empty.
				continue;
			}
			SportData data = sportDatas.get(i);
			SportData proData = sportDatas.get(i-1);
			// sleepIndex holds the length of the run that just ended, so records i-1 back to
			// i-sleepIndex are exactly that run.
			if(data.getType()!=proData.getType()){
				if(sleepIndex!=0){
					for(int s=1;s<=sleepIndex;s++){
						SportData das = sportDatas.get(i-s);
						lightSleep+=das.getLightSleep();
						deepSleep+=das.getDeepSleep();
					}
				}
				// When the finished run was not sleep, sleepIndex is 0 and the running sums are
				// still zero, so the head gets 0 light and 0 deep sleep.
				datas.get(datas.size()-1).setDeepSleep(deepSleep);
				datas.get(datas.size()-1).setLightSleep(lightSleep);
				sleepIndex=0;
				lightSleep=0;
				deepSleep=0;
				
				datas.add(data);
			}
			if(data.getType()==0){
				sleepIndex++;
			}
			if(data.getType()==1){
				detaileStep+=data.getSteps();
			}
		}
		// The day's last group has no type change after it, so a sleep group is summed here.
		if(sleepIndex!=0){
			for(int s=1;s<=sleepIndex;s++){
				SportData das = sportDatas.get(sportDatas.size()-s);
				lightSleep+=das.getLightSleep();
				deepSleep+=das.getDeepSleep();
			}
			datas.get(datas.size()-1).setDeepSleep(deepSleep);
			datas.get(datas.size()-1).setLightSleep(lightSleep);
			lightSleep=0;
			deepSleep=0;
		}
		// Empty input leaves datas empty, which clears the list.
		Tools.ListViewSort(datas);
		sportAdapter.updateData(datas);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		int type = spUtil.getSpInteger(DEVICE_TYPE);
		// For any other device type this screen neither loads data nor connects.
		if(type==DEVICE_B005){
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		lastSendDay = spUtil.getSpString(LASTDAY);
		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock = spUtil.getSpBoolean(SP_SMS);
		if(deviceAddress!=null){
			findTodayData();
			if (mBluetoothAdapter == null) {
				return;
			}
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			}else{
				if(mDevice!=null){
					if(!mDevice.isConnected()){
						// A showing progress dialog means a connection attempt is already running,
						// so no second one is started.
						if(progressDialog.isShowing()){
							return;
						}else{
							progressDialog.show();
						mDevice.connected(deviceAddress);
						}
					}
					startConntDialog();
				}else{
					if(!progressDialog.isShowing()){
					progressDialog.show();
					mDevice=new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
					startConntDialog();
					}
				}
			}
		}}
	}
	
	/**
	 * Starts an 18-second timeout on a new Timer. If the progress dialog is still up and
	 * isConnected is still false by then, message 9 asks the handler to drop the connection. The
	 * onDescriptorWrite broadcast cancels the timer when the connection succeeds first.
	 */
	private void startConntDialog() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				System.out.println("task task task");
				if(progressDialog.isShowing()){
					if(!isConnected){
						if(!getActivity().isDestroyed()){
						progressDialog.dismiss();
						}
						handler.sendEmptyMessage(9);
					}
				}
			}
		};
		timer.schedule(task, 18000);
	}


	/**
	 * Looks up the openid only when a token is stored but the openid is not. The network call runs
	 * on its own thread, and the result is written to both the field and the preferences.
	 */
	private void initToken() {
		token = spUtil.getSpString(TOKEN);
		openId = spUtil.getSpString(OPENID);
		if(token!=null&&openId==null){
			new Thread(){
				@Override
				public void run(){
					JSONObject jsonObject = NetUtils.getQQopenID(token);
					// If the reply has no openid field, the empty string is saved instead, so
					// later calls find a non-null openid and do not fetch it again.
					String openid="";
					try {
						openid = jsonObject.getString("openid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openId = openid;
					spUtil.setSpString(OPENID, openid);
				}
			}.start();
		}
	}


	/**
	 * Works out how many days back the sync should start: 29 when nothing is saved, otherwise the
	 * whole days since the last saved date, capped at 29.
	 */
	private int getSendDate() {
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		int i;
		if (saveTime.size() == 0) {
			i = 29;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(saveTime.size()-1);// 上次最后一天的数据
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				// Integer division drops partial days; for example, a last save 3.6 days ago gives
				// 3.
				long day = (now - lastL) / (24 * 60 * 60 * 1000);
				if (day > 29) {
					day = 29;
				}
				i = (int) day;
			} catch (Exception e) {
				// A date that cannot be parsed gives 0, so only the newest day is synced.
				i = 0;
			}
		}
		return i;
	}


	/**
	 * Registers for the Bluetooth service actions, the "onDescriptorWrite" action and incoming
	 * SMS; onDestroy unregisters the same receiver.
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
				filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
				filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
				filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
				filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				filter.addAction("onDescriptorWrite");
				receiver = new BroastRecevice();
				getActivity().registerReceiver(receiver, filter);
	}
	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		tv_b005_calorie = (TextView) view.findViewById(R.id.textView_b005_calorie);
		tv_b005_sleep = (TextView) view.findViewById(R.id.textView_b005_sleep);
		tv_b005_step = (TextView) view.findViewById(R.id.textView_b005_step);
		
		bt_home_heart = (Button) view.findViewById(R.id.button2);
		bt_home_sport = (Button) view.findViewById(R.id.button1);
		bt_home_heart.setOnClickListener(this);
		bt_home_sport.setOnClickListener(this);
		bt_home_sport.setSelected(true);
		datas = new ArrayList<byte[]>();
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		view.findViewById(R.id.iv_home).setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// The screen starts on today, so changeDate disables the next-day arrow.
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		view.findViewById(R.id.bt_to_ecg).setOnClickListener(this);
		 listView = (ListView) view.findViewById(R.id.listview_b005);
		 ArrayList<SportData> datas = new ArrayList<SportData>();
		 sportAdapter = new HomeSportAdapter(getActivity(), datas);
		 listView.setAdapter(sportAdapter);
	}
	/**
	 * Today's date gets a fixed label and the next arrow is disabled, so the user cannot step past
	 * today. Other days show without their first three characters when the first two characters
	 * match today's, and show in full otherwise.
	 */
	private void changeDate() {
		String nowDate = DateUtil.getformatDay(new Date());
		if(nowDate.equals(dayOfHome)){
			tv_date.setText("\ufffd\ufffd\ufffd\ufffd");
			iv_next.setEnabled(false);
		}else{
			iv_next.setEnabled(true);
			if(dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))){
				tv_date.setText(dayOfHome.substring(3));
			}else{
				tv_date.setText(dayOfHome);
			}
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver, the phone listener and the timer are released before the shared device is
		// shut down.
		getActivity().unregisterReceiver(receiver);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if(timer!=null){
			timer.cancel();
		}
		if(mDevice!=null){
			mDevice.exitAll();
			mDevice = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_to_ecg:
			// The ECG screen opens only over a live connection, with request code 2, which
			// onActivityResult matches.
			if(mDevice!=null&&mDevice.isConnected()){
				Intent ecg = new Intent(getActivity() , EcgActivityWatch.class);
				startActivityForResult(ecg, 2);
			}else{
				Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button1:
			bt_home_heart.setSelected(false);
			bt_home_sport.setSelected(true);
			
			break;
		case R.id.button2:
			bt_home_heart.setSelected(true);
			bt_home_sport.setSelected(false);
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd", Toast.LENGTH_SHORT).show();
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			
			break;
		case R.id.button_enable_confim:
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			mBluetoothAdapter.enable();
			// The connection attempt waits 1000 ms, since enable() returns before the adapter is
			// actually on.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(deviceAddress!=null){
						if(mDevice!=null){
							if(!mDevice.isConnected()){
								progressDialog.show();
								mDevice.connected(deviceAddress);
								startConntDialog();
							}
						}else{
							progressDialog.show();
							mDevice=new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
							startConntDialog();
						}
					}
				}
			}, 1000);
			break;
		case R.id.imageView_home_left:
			// Moving the day rebuilds the label, the arrow state and the data together.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only an OK result from the ECG screen is handled; cancelled results are ignored.
			if(resultCode==getActivity().RESULT_OK){
				updateEcgData(data);
			}
			break;
		default:
			break;
		}
	}


	private void updateEcgData(Intent data) {
		data.getBooleanExtra("ecg", true);
	}
	@Override
	public void leftOnclick() {
		// Looks up the sliding menu in the host activity's layout, so the host must contain
		// R.id.slidingmenu.
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		menu.toggle();
	}
	public void onRefresh(){
		// The sync only starts when the displayed day is at most 29 whole days old. The start
		// offset comes from the database's last saved date, not from the displayed day.
		if(getSendDay()<=29){
			sycDialog.show();
			sendDay = getSendDate();
			updateData();
		}
	}
	
	/**
	 * Builds the clock packet: byte 0 is 0x01, and bytes 1 to 6 are BCD values of six
	 * two-character fields that sit at offsets 0, 3, 6, 9, 12 and 15 of the formatted time string.
	 */
	private void sendTime() {
		
		
		byte[] value = new byte[16];
		String time = DateUtil.getformatTime();
		value[0] = 0x01;
		value[1] = (byte) Tools.getBcd(time.substring(0,2));
		value[2] = (byte) Tools.getBcd(time.substring(3,5));
		value[3] = (byte) Tools.getBcd(time.substring(6,8));
		value[4] = (byte) Tools.getBcd(time.substring(9,11));
		value[5] = (byte) Tools.getBcd(time.substring(12,14));
		value[6] = (byte) Tools.getBcd(time.substring(15));
		for(int i =7;i<15;i++){
			value[i] = 0;
		}
		// Byte 15 is the byte-wrapped sum of bytes 0 to 14, the same checksum rule that the 0x43
		// and 0x07 requests use.
		for(int i =0;i<15;i++){
			value[15] += value[i];
			}
		// Uses the flag set by onDescriptorWrite, so the clock is only sent after the connection
		// is confirmed.
		if(isConnected){
			mDevice.sendData(value);
		}
	}
	/**
	 * Runs every device reply and the SMS forwarding. It is registered from onCreateView until
	 * onDestroy and ignores all input while Tools.isChoice is true.
	 */
	class BroastRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Tools.isChoice){
				return;
			}
			String action = intent.getAction();
			byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (value != null && value.length > 0) {
					// In 0x43 detail replies, byte 1 equal to 0xff means the day has no data.
					// Otherwise byte 5 marks a packet's place in the batch: 0x00 starts a batch
					// and 0x5f closes it.
					if (value[0] == 0x43 && value.length > 1) {
						if (value[1] == (byte) 0xff) {
							ArrayList<SportData> sportDatas = new ArrayList<SportData>();
							updateAdapterData(sportDatas);
						} else if (value.length > 5 && value[5] == (byte) 0x00) {
							datas.clear();
							datas.add(value);
						} else if (value.length > 5) {
							datas.add(value);
							// Only the closing packet triggers ResolveData.ResolveValue over the
							// whole buffer.
							if (value[5] == (byte) 0x5f) {
								ArrayList<SportData> sportDatas = ResolveData.ResolveValue(datas, deviceAddress);
								datas.clear();
								updateAdapterData(sportDatas);
							}
						}
					}else if(value[0] == 0x07 && value.length > 1){
						// The first 0x07 reply carries the date, steps and calories; calories are
						// shown divided by 100, so a raw value of 1234 shows as 12.34.
						if(value[1] == 0x00 && value.length > 14 && totalData != null){
							String date = ResolveData.getDate(value[3], value[4], value[5]);
							int lowS = ResolveData.getLowValue(value[8]);
							int highS = ResolveData.getHighValue(value[7]);
							int lowC = ResolveData.getLowValue(value[14]);
							int highC = ResolveData.getHighValue(value[13]);
							int steps = lowS+highS;
							float caloir = lowC+highC;
							totalData.setDate(date);
							totalData.setSteps(steps);
							totalData.setCalorie(caloir/100f);
							tv_b005_calorie.setText((caloir/100f)+" ");
							tv_b005_step.setText(steps+" ");
						}else if(value[1] == 0x01 && value.length > 10 && totalData != null){
							int lowD = ResolveData.getLowValue(value[8]);
							int highD = ResolveData.getHighValue(value[7]);
							int lowT = ResolveData.getLowValue(value[10]);
							int highT = ResolveData.getHighValue(value[9]);
							int distance = lowD+highD;
							int time = lowT+highT;
							if(value[2] == 0){
							}
							totalData.setDistance(distance);
							totalData.setTime(time);
							// totalData is inserted after sendNextDay is called, which is fine
							// because sendNextDay only sends a 0x43 request; totalData is not
							// replaced until that batch arrives and sendTotalData runs.
							sendNextDay();
							detailDao.insertSportData(totalData);
						}
					}else if(value[0] == 0x01){
						// The device's reply to the clock packet starts a sync.
						onRefresh();
					}
				}
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED".equals(action)) {
				
				
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				// A disconnect clears the flag, restores the Bluetooth icon and closes a running
				// sync dialog.
				isConnected = false;
				Toast.makeText(getActivity(), "\ufffd\u05bb\ufffd\ufffd\u0476\u03ff\ufffd", Toast.LENGTH_SHORT).show();
				Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);
				if(sycDialog!=null){
					if(sycDialog.isShowing()){
						if(!getActivity().isDestroyed()){
							sycDialog.dismiss();
						}
					}
				}
			}else if("onDescriptorWrite".equals(action)){
				// Connection confirmed: this cancels the 18-second timeout, marks the fragment
				// connected and sends the clock, which in turn leads to a sync.
				timer.cancel();
				if(!getActivity().isDestroyed()){
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				isConnected = true;
				Drawable drawable = getResources().getDrawable(R.drawable.refresh_hone);
				titleView.setTitleRightDrawable(drawable);
				sendTime();
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				
			}else if("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd".equals(action)){
			
			}else if("android.provider.Telephony.SMS_RECEIVED".equals(action)){
				// Entries that are not byte arrays are skipped. Each PDU is forwarded on its own,
				// so a multi-part message sends one packet per part.
				Bundle bundle=intent.getExtras();
				//获取消息的具体内容    为pdus 的字符数组形式
				Object pdus = bundle == null ? null : bundle.get("pdus");
				if (!(pdus instanceof Object[])) {
					return;
				}
				Object[] pduArray=(Object[]) pdus;
				for(Object b :pduArray) {
					if (!(b instanceof byte[])) {
						continue;
					}
					//将pdus的内容转化成SmsMessage 对象
					SmsMessage message = SmsMessage.createFromPdu((byte[]) b);
					//获取短信的基本信息
					String sender = message.getDisplayOriginatingAddress();
					if(mDevice!=null&&mDevice.isConnected()&&isSmsClock){
						int type = spUtil.getSpInteger(DEVICE_TYPE);
						mDevice.sendData(Tools.getSendMessageValue(1, type, sender, getActivity()));
					}
				}
			}
		}
		
	}
	/**
	 * Every resolved batch is stored, even when it belongs to a day other than the one on screen.
	 * The list is redrawn only when the batch's first record matches dayOfHome, and the totals
	 * request follows either way.
	 */
	public void updateAdapterData(ArrayList<SportData> sportDatas) {
		dbDao.insertDatas(sportDatas);
		if(sportDatas.size()!=0){
			String date = sportDatas.get(0).getDate();
			if(date.equals(dayOfHome)){
				sortDatas(sportDatas);
			}
		}
		
		sendTotalData();
	}
	private void sendDataToQQ(SportData detailData) {
		String token = spUtil.getSpString(TOKEN);
		String openId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);
		if(isQQhealth&&token!=null&&openId!=null){
			new Thread(){
				@Override
				public void run() {
				}
			}.start();
		}
	}
	

	/**
	 * When sendDay reaches 0 the sync ends and its dialog closes; otherwise the next, more recent
	 * day is requested. For example, starting at 3 requests days 3, 2, 1 and 0.
	 */
	private void sendNextDay() {
		if(sendDay == 0){
			if(!getActivity().isDestroyed()){
			sycDialog.dismiss();
			}
		}else{
		sendDay--;
		updateData();
		}
	}
	/**
	 * A fresh SportData is created for every day, so values from the previous day never carry
	 * over.
	 */
	private void sendTotalData() {
		if(mDevice!=null&&mDevice.isConnected()){
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			byte[] value = new byte[16];
			value[0] = (byte) 0x07;
			value[1] = (byte) sendDay;
			for(int i =2;i<15;i++){
				value[i] = 0;
			}
			// For example, sendDay 29 (0x1d) gives a checksum of 0x07+0x1d = 0x24.
			value[15] = (byte) (value[0]+value[1]);
			mDevice.sendData(value);
		}
	}

	/**
	 * For example, sendDay 29 gives a checksum of 0x43+0x1d = 0x60.
	 */
	private void updateData() {
		if(mDevice!=null&&mDevice.isConnected()){
			byte[] value = new byte[16];
			value[0] = (byte) 0x43;
			value[1] = (byte) sendDay;
			for(int i =2;i<15;i++){
				value[i] = 0;
			}
			value[15] = (byte) (value[0]+value[1]);
			mDevice.sendData(value);
		}
	}
	/**
	 * Counts whole days from the start of the displayed day to now, so today gives 0.
	 */
	private int getSendDay() {
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		return (int) ((now-show)/(24*60*60*1000));
	}
	/**
	 * The dialog is built once and reused; both of its buttons are handled in onClick.
	 */
	private void enableBluetooth() {
		if(dialog == null){
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(this);
		}
		dialog.show();
	}
	@Override
	public void rightOnclick() {
		// Handles the title's right button: if connected it starts a sync, otherwise it asks for
		// Bluetooth or connects, after checking that a device is paired and that Bluetooth exists.
		if(deviceAddress == null){
			Toast.makeText(getActivity(), "\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\u8c78", Toast.LENGTH_SHORT).show();
		}else if(mBluetoothAdapter == null){
			Toast.makeText(getActivity(), "\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}else{
			if(!mBluetoothAdapter.isEnabled()){
				enableBluetooth();
			}else{
				enableConnect();
			}
		}
	}
	/**
	 * Reuses the shared device when one exists, otherwise creates one for the stored address; each
	 * new attempt gets its own 18-second timeout.
	 */
	private void enableConnect() {
		if(mDevice!=null){
			if(mDevice.isConnected()){
				onRefresh();
			}else{
				progressDialog.show();
				mDevice.connected(deviceAddress);
				startConntDialog();
			}
		}else{
		progressDialog.show();
		
		mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
		startConntDialog();
		}
	}
}
