/*
 * Home screen for a bracelet. It shows one day's activity or sleep chart, with a text summary, and
 * a heart-rate panel, and it pulls history from the connected bracelet into the local databases.
 * onCreateView must run first: it checks Bluetooth, loads preferences into the static fields,
 * builds the views, registers the broadcast receiver and draws the day in dayOfHome. A sync starts
 * in refreshData and is then driven entirely by packets arriving in BroastRecevice. Each day is
 * requested through updateData and sendTotalData, stored, and sendNextDay counts the shared
 * sendDay field down to 0. Tab and date changes go through changeDisplay, changeDate and
 * findTodayData, which read the shared dayOfHome and showType fields.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.CicleProgress;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.SetPlanGoalFragment;
import com.zallelin.nologin.ppg.B005HealthFragment;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.J1632Fragment;
import com.zallelin.nologin.ppg.J1751Fragment;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.NotificationListener;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Besides being the home fragment, this class handles the title bar's two buttons, the
 * swipe-to-refresh gesture and the share dialog's callbacks.
 */
public class HomeActivity extends Fragment implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener,
		SwipeRefreshLayout.OnRefreshListener, ShareDialog.shareFinishListener {
	public static boolean isQQ;
	/**
	 * Assigned only in onCreateView, so getSwitch, initDevice and MyPhoneListener need that method
	 * to have run before they read preferences through it.
	 */
	public static SharePrefenceUtils spUtil;
	/**
	 * Bracelet connection shared across the app. A null value means no device is held: the title
	 * icon starts disconnected and initDevice asks the host activity to connect.
	 */
	public static BraceletDevice mDevice;
	/**
	 * Loaded from preferences in initDevice. MyPhoneListener rereads SP_PHONE on every call
	 * instead of trusting the cached value.
	 */
	public static boolean isSmsClock;
	public static boolean isPhoneClock;
	/**
	 * Key for every DAO query on this screen, read from the preference stored under DEVICE_MAC in
	 * both onCreateView and initDevice.
	 */
	public static String deviceAddress;
	private static final String TAG = "HomeActivity";
	/**
	 * These three values are what the radio group writes into showType. They select the chart, the
	 * flipper child and the colours in changeDisplay and showTodayData.
	 */
	private static final int TYPE_ACTIVITY = 0;
	private static final int TYPE_SLEEP = 1;
    private static final int TYPE_HEART=2;
	public static String spName = "zallelin_userinfo";
	public static String SP_PHONE = "zallelin_phone";
	public static String SP_SMS = "zallelin_sms";
	public static TelephonyManager tm;
	private TextView tv_dataTips;
	private ArrayList<byte[]> datas;
	private SportDetailDao detailDao;
	private BluetoothAdapter mBluetoothAdapter;
	private SportData todaySportData;
	private DbDao dbDao;
	private BroastRecevice receiver;
	private Button iv_next;
	private Button iv_pro;
	private TextView tv_date;
	private String dayOfHome;
	private ColumnChartView columnChartViewSport;
	private RelativeLayout relativeLayoutSport;
	private TextView tv_sleep;
	private TextView tv_goal;
	private TextView tv_sleepGoal;
	private ColumnChartView mColumnView;
	private Typeface typeFace;
	private TextView tv_deepSleep;
	private TextView tv_lightSleep;
	private TextView tv_totalSleep;
	private CicleProgress cicleProgress;
	private TextView tv_cicleCenter;
	private TextView tv_cicleBottom;
	private TextView tv_step;
	private TextView tv_caloire;
	private TextView tv_Distance;
	private TextView tv_RunnningTime;
	private TextView tv_distanceUnit;
	/**
	 * The message code that stops the refresh spinner in handler.
	 */
	static final int REFRESH_COMPLETE = 0X110;
	private SwipeRefreshLayout mSwipeLayout;
	private String lastSendDay;
	private TextView tv_sleepDataTips;
	private boolean isEnableHeart;
	private String[] sleepStrings;
	private MyTitleView titleView;
	private ImageView iv_cicleTop;
	private Button home_sleep;
	private Button home_sport;
	private ImageView bt_share;
	private Bitmap overlay;
	private int distanceMode;
	private ViewFlipper viewFlipper_top;
	private ImageView iv_auto_heart_set;
	private TextView tv_bpm;
	private Button bt_startHeart;
	private Button bt_toHeartHistory;
	private BitmapDrawable bgbitMAP;
	protected Bitmap bmp;
	private String token;
	private String openId;
	private boolean isQQhealth;
	private ViewFlipper viewFlipper;
	private RelativeLayout rl_home_top;
	private static Runnable runnable;
	private RadioButton rb_heart;
	private static final double KM_TO_MILE = 0.6213712; // 公里到英里的转换系数
	private String DEVICE_MAC = "address";
	private String LASTDAY = "lastDay";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String SP_TOSLEEP = "zallelin_toSleep";
	private int NEEDUPDATE = 15;
	SharePrefenceUtils spUtils;
	public String version;
	/**
	 * Handler created with the thread that constructs the fragment. It stops the refresh spinner
	 * and also runs the heart-rate blink loop posted by startRealHeart.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				break;
			}
			// Checked after the switch, on its own. A message with what equal to 9 drops the
			// bracelet link and then shows the disconnected toast.
			if (msg.what == 9 ) {
				if (mDevice != null) {
					mDevice.disconnectedDevice();
				}
				Toast.makeText(getActivity(),
						getResources().getString(R.string.disonnected),
						Toast.LENGTH_SHORT).show();
			}
			
		};
		
	};
	private int j;
    
    /**
     * Reads a boolean preference through the static spUtil, so it depends on onCreateView having
     * created that helper.
     */
    public static boolean getSwitch(String key) {
        return spUtil.getSpBoolean(key);
    }

	/**
	 * Builds the screen only when the device has Bluetooth. Otherwise it finishes the host
	 * activity but still returns the inflated view, leaving views, DAOs and the receiver unset.
	 * The order matters: initView sets dayOfHome and the chart views, the DAOs and deviceAddress
	 * must exist, and only then can findTodayData query and draw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The permission request is asynchronous. Setup continues whatever the user answers.
		if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        spUtils = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		// 0 means kilometres and any other value means miles, as read by displayTextData. The
		// value is reloaded in onHiddenChanged and overwritten when the bracelet reports its unit
		// in a 0x4f packet.
		distanceMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
		// Inflated with a null parent, so the root layout's parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_home, null);
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// Both failure branches end the activity. None of the later fields is initialised on these
		// paths.
		if (bluetoothManager == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.ble_not_supported),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
			 
		} else {
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.ble_not_supported),
						Toast.LENGTH_LONG).show();
				getActivity().finish();
				 
			}else{
				sleepStrings = getActivity().getResources().getStringArray(
						R.array.sleep_array);
				spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
				tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				initView(view);
				detailDao = new SportDetailDao(getActivity());
				dbDao = DbDao.getDBdao(getActivity().getApplication());
				deviceAddress = spUtil.getSpString(DEVICE_MAC);
				
				registerFilter();
				initDevice();
				// This returned record is the object the live 0x09 packets later update and
				// persist. Later findTodayData calls discard their result, so it stays the record
				// for the day shown at creation.
				todaySportData = findTodayData();
				toggleNotificationListenerService();
			}
		}
		
		return view;
	}
	/**
	 * Turns the notification listener component off and then on again, each time with
	 * DONT_KILL_APP so the process keeps running. It ends enabled, after a state change the system
	 * can observe.
	 */
	private void toggleNotificationListenerService() {
		PackageManager pm  = getActivity().getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),
	    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),
	    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP); 
		 }

	/**
	 * 今天的数据
	 */
	private SportData findTodayData() {
		// Loads the day held in dayOfHome, which is not always today. The detail row from
		// detailDao feeds the text summary, and dbDao's per-bucket rows feed the chart for the
		// current showType. It is called after every tab or date change.
		SportData data = detailDao.findDetailData(deviceAddress,
				dayOfHome);
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		// A sleep night runs from 12:00 on dayOfHome to just before 12:00 the next day. For day D,
		// a 23:00 bucket from D and a 07:00 bucket from D+1 are both kept, while 09:00 from D is
		// dropped. compareTo returning anything but -1 means the bucket is at or after noon.
		if (showType == TYPE_SLEEP) {
			ArrayList<SportData> datas1 = dbDao.queryData(
					deviceAddress, dayOfHome);
			ArrayList<SportData> datas2 = dbDao.queryData(
					deviceAddress, DateUtil.getNextDay(dayOfHome));
			HashMap<String, SportData> map = new HashMap<String, SportData>();
			for (SportData data2 : datas1) {
				String time = data2.getTime_bucket();
				if (DateUtil.getTimeDate(time).compareTo(
						DateUtil.getTimeDate("12:00")) != -1) {
					map.put(time, data2);
				}
			}
			for (SportData data2 : datas2) {
				String time = data2.getTime_bucket();
				if (DateUtil.getTimeDate(time).before(DateUtil.getTimeDate("12:00"))) {
					map.put(time, data2);
				}
			}
			generateSleepChartData(map);
		} else {
			ArrayList<SportData> sportData = dbDao.queryData(deviceAddress,
					dayOfHome);
			showSportView(sportData);
		}
		// The calorie value is multiplied by 100 because displayTextData divides by 100: a stored
		// 12.5 becomes 1250 and is shown as 12.5. The detail row must exist here, since it is
		// dereferenced without a check.
		if (showType == TYPE_ACTIVITY) {
			displayTextData(data.getSteps(), data.getCalorie() * 100,
					data.getTime(), data.getDistance());
		}

		return data;
	}

	private void showSportView(ArrayList<SportData> sportDatas) {
		// A top of 2000 matches the per-column step clamp in generateColumnChartData.
		initLineChartView(columnChartViewSport, 2000);
		ColumnChartData data = generateColumnChartData(sportDatas);
		columnChartViewSport.setColumnChartData(data);
	}

	/**
	 * Pins the vertical range to 0..top and the right edge to 96, one unit per column. Turning off
	 * viewport calculation stops the chart from rescaling to its data, so empty days and busy days
	 * share one scale.
	 */
	private void initLineChartView(ColumnChartView chartView, float top) {
		Viewport viewport = new Viewport(chartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = top;
		viewport.right = 96;
		chartView.setViewportCalculationEnabled(false);
		chartView.setMaximumViewport(viewport);
		chartView.setCurrentViewport(viewport, false);

	}

	/**
	 * 生成睡眠图表数据
	 */
	private void generateSleepChartData(HashMap<String, SportData> map) {
		// Builds 96 columns, one per bucket from DateUtil.timeBucketHistory, and sums deep and
		// light sleep over the buckets found in the map. Buckets missing from the map become
		// zero-height columns.
		int numValues = 96;
		int deepSleep = 0;
		int lightSleep = 0;
		tv_sleepDataTips.setVisibility(View.VISIBLE);

		List<Column> columns = new ArrayList<Column>();

		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		ArrayList<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		for (int y = 0; y < numValues; ++y) {

			List<ColumnValue> columnValues = new ArrayList<ColumnValue>();
			if (y % 4 == 0) {
				// Every fourth column gets an hour label that starts at noon and wraps after
				// midnight. y=0 gives 12, y=44 gives 23, y=48 gives 24-24=0, and y=92 gives
				// 35-24=11.
				axisValues.add(new AxisValue(y).setLabel((""
						+ ((y / 4 + 12) - y / 48 * 24)).toCharArray()));
			}
			String time = DateUtil.timeBucketHistory(y);
			SportData data = map.get(time);
			if (data == null) {
				columnValues.add(new ColumnValue(0, getResources().getColor(
						R.color.Home_sleepcolumn_color)));
			} else {
				deepSleep += data.getDeepSleep();
				lightSleep += data.getLightSleep();
				int sleepQulity = data.getSleepQuilty();
                Log.i(TAG, "generateSleepChartData: "+data.getDate()+" "+ time+" "+ sleepQulity);
				// Quality is capped at 180 so each bar stays under the viewport top of 190 set
				// below.
				if (sleepQulity > 180) {
					sleepQulity = 180;
				}
				// A bucket with recorded deep or light sleep but zero quality gets a small height
				// of 12, so the bar still shows.
				if(sleepQulity==0&&(data.getDeepSleep()!=0||data.getLightSleep()!=0)){
					sleepQulity=12;
				}
				columnValues.add(new ColumnValue(sleepQulity, getResources()
						.getColor(R.color.Home_sleepcolumn_color)));
			}
			Column column = new Column(columnValues);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}
		ColumnChartData data = new ColumnChartData(columns);
		Axis axisX = new Axis();
		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		Axis axisY = new Axis().setHasLines(true).setTextSize(10);
		// Y labels sit at 60, 120 and 180 and take the first three entries of sleep_array, so that
		// array needs at least three items.
		for (int i = 1; i < 4; i++) {
			axisValuesY
					.add(new AxisValue(i * 60).setLabel(sleepStrings[i - 1]
							.toCharArray()));
		}

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		String lanString = locale.getLanguage();
		axisY.setInside(false);
		axisY.setValues(axisValuesY);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color)).setMaxLabelChars(6);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		mColumnView.setColumnChartData(data);
		// The sums are treated as minutes: they are divided by 60 for the hour figure and
		// multiplied by 60 before sec2Time. With deep 150 and light 270, the centre shows 7.0, the
		// ring animates to 150/420≈0.357, and the percent text is the part before the first % of
		// the formatted value, such as 36.
		float totalSleep = deepSleep + lightSleep;
		if (totalSleep != 0) {
			tv_sleepDataTips.setVisibility(View.INVISIBLE);
		}
		float totlaSleepHour = totalSleep / 60;
		tv_cicleCenter.setText(totlaSleepHour + "");
		float value;
		if (totalSleep != 0) {
			value = deepSleep / totalSleep;
		} else {
			value = 0;
		}
		NumberFormat nt = NumberFormat.getPercentInstance();
		String percentageValue = nt.format(value).split("%")[0];

		initLineChartView(mColumnView, 190);

		cicleProgress.startAnim(value);
		// The cast applies to totalSleep before the multiplication, so minutes become whole
		// seconds.
		tv_totalSleep.setText(Tools.sec2Time((int) totalSleep * 60));
		String deepTime = Tools.sec2Time(deepSleep * 60);
		String lightTime = Tools.sec2Time(lightSleep * 60);

		tv_deepSleep.setText(deepTime);
		tv_lightSleep.setText(lightTime);
		tv_sleepGoal.setText(percentageValue);

	}

	/**
	 * Makes one column per list entry, indexed by position, with steps capped at 2000. A null or
	 * empty list gives 96 zero columns. A shorter list stops the loop early, so the chart and its
	 * hour labels end after the last entry. The no-data tip is hidden as soon as any entry has
	 * steps.
	 */
	private ColumnChartData generateColumnChartData(
			ArrayList<SportData> sportDatas) {
		tv_dataTips.setVisibility(View.VISIBLE);
		int numValues = 96;
		List<Column> columns = new ArrayList<Column>();

		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int y = 0; y < numValues; ++y) {

			List<ColumnValue> columnValues = new ArrayList<ColumnValue>();
			if (y % 4 == 0) {
				axisValues.add(new AxisValue(y).setLabel((y / 4 + "")
						.toCharArray()));
			}
			if (sportDatas == null || sportDatas.size() == 0) {
				columnValues.add(new ColumnValue(0, getResources().getColor(
						R.color.Home_activitychart_color)));
			} else {
				// Breaking here also skips adding the remaining x-axis labels.
				if (y >= sportDatas.size()) {
					break;
				}
				SportData data = sportDatas.get(y);
				int step = 0;
				if (data != null && data.getSteps() != 0) {
					step = data.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);
				}
				if (step > 2000) {
					step = 2000;
				}
				columnValues.add(new ColumnValue(step, getResources().getColor(
						R.color.Home_activitychart_color)));
			}
			Column column = new Column(columnValues);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}
		ArrayList<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		// Gives five Y labels, 400, 800, 1200, 1600 and 2000, up to the 2000 viewport top.
		for (int i = 1; i < 6; i++) {
			axisValuesY.add(new AxisValue(i * 400).setLabel((i * 400 + "")
					.toCharArray()));
		}
		ColumnChartData data = new ColumnChartData(columns);
		Axis axisX = new Axis();
		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		Axis axisY = new Axis().setHasLines(true).setValues(axisValuesY);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		return data;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
		if (!hidden) {
			distanceMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
			initDevice();
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
			changeDisplay();
			String nowDate = DateUtil.getformatDay(new Date());

			mSwipeLayout.setRefreshing(true);
		
			refreshData();
		
		}
	}


	/**
	 * Reloads the address and alert switches from preferences. When no bracelet is held, it asks
	 * the host to connect, which requires the host to be a MainFragmentActivity.
	 */
	private void initDevice() {
		 deviceAddress = spUtil.getSpString(DEVICE_MAC);
		lastSendDay = spUtil.getSpString(LASTDAY);

		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock = spUtil.getSpBoolean(SP_SMS);
	
		if (mDevice == null) {
			((MainFragmentActivity) getActivity()).outsideConnectBLE();

		}
	}

	/**
	 * Public entry that starts a spinner-backed sync, but only while a bracelet is connected.
	 */
	public void refreshQQ() {
		if (mDevice != null && mDevice.isConnected()) {
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// One-shot flag: it is cleared before the sync so a later resume does not trigger another
		// one.
		if (Common.isFirstTimeConnect) {
			Common.isFirstTimeConnect = false;
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
	}

	/**
	 * Works out how many days back the sync should start, from the last element of dbDao's
	 * saved-date list parsed as yy-MM-dd. The result is clamped to 0..29. No saved dates gives 29,
	 * and a parse failure gives 0. Example: last save at midnight three days ago and now 10:00
	 * gives 3 days plus 10 hours, which divides to 3.
	 */
	private int getSendDate() {
		int sendDays = 29;
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		if (saveTime.size() == 0) {
			sendDays = 29;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get((saveTime.size() - 1));
			sendDays = 0;
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				long day = (now - lastL) / (24 * 60 * 60 * 1000);

				if (day > 29) {
					day = 29;
				} else if (day < 0) {
					day = 0;
				}
				sendDays = (int) day;
			} catch (Exception e) {
			}

		}
		return sendDays;
	}

	private void registerFilter() {
		// The receiver is registered on the host activity and removed in onDestroy. Its actions
		// cover the bracelet service's connection and data broadcasts, phone and SMS events, and
		// the descriptor-write signal used as the connected notice.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("onDescriptorWrite");

		receiver = new BroastRecevice();
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Picks the child health fragment from the stored device type. The checks run in order and the
	 * first match wins: null, empty or a type containing 1618, 1632, 1638, 1668 or 1810 gives
	 * J1632; a type containing 1751 or 1770 gives J1751; "b005" in any case gives B005; anything
	 * else gives J1632. The container stays hidden until the heart tab is chosen.
	 */
	private void initView(View view) {
		fl_container= (FrameLayout) view.findViewById(R.id.home_fl_fragmentContainer);
		b005Fragment = new B005HealthFragment();
		j1632Fragment =new J1632Fragment();
		j1751Fragment=new J1751Fragment();
		String deviceTypes=Common.userInfo.getDeviceType();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (deviceTypes == null|| deviceTypes.equals("")||deviceTypes.contains("1618")||deviceTypes.contains("1632")
				||deviceTypes.contains("1638")||deviceTypes.contains("1668")||deviceTypes.contains("1668-06")||deviceTypes.contains("1810")) {
			which_fragment=j1632Fragment;
		}else if(deviceTypes.contains("1751")){
			which_fragment=j1751Fragment;
		}else if(deviceTypes.contains("1770")){
			which_fragment=j1751Fragment;
		}else if(deviceTypes.toLowerCase().contains("b005")){
			which_fragment = b005Fragment;
		}else if(deviceTypes.contains("1751-01")){
			which_fragment=j1751Fragment;
		}else{//以32为默认
			which_fragment = j1632Fragment;
		}
		transaction.add(R.id.home_fl_fragmentContainer, which_fragment);
		transaction.show(which_fragment);
		transaction.commit();
		fl_container.setVisibility(View.GONE);
		ll_bpBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_bpBlock);
		ll_hrBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_hrBlock);
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fangzheng.ttf");

		tv_cicleBottom = (TextView) view.findViewById(R.id.textView_cicleBottom);
		tv_cicleCenter = (TextView) view.findViewById(R.id.textView_cicleCenter);
		iv_cicleTop = (ImageView) view.findViewById(R.id.textView_cicleTop);
		tv_caloire = (TextView) view.findViewById(R.id.textView_j055_calorie);
		tv_Distance = (TextView) view.findViewById(R.id.textView_j055_distance);
		tv_distanceUnit = (TextView) view.findViewById(R.id.textview_j055_distanceUnit);
		tv_RunnningTime = (TextView) view.findViewById(R.id.textView_j055_time);
		tv_step = (TextView) view.findViewById(R.id.textView_j055_steps);
		tv_goal = (TextView) view.findViewById(R.id.textView_j055_goal);
		tv_sleepGoal = (TextView) view.findViewById(R.id.textView_sleep_goal);
		iv_auto_heart_set = (ImageView) view.findViewById(R.id.iv_autoheart_set);
		iv_auto_heart_set.setOnClickListener(this);
		setTextTypeface(tv_cicleCenter);
		setTextTypeface(tv_step);
		setTextTypeface(tv_goal);
		setTextTypeface(tv_caloire);
		setTextTypeface(tv_Distance);
		setTextTypeface(tv_RunnningTime);
		setTextTypeface(tv_sleepGoal);
		datas = new ArrayList<byte[]>();
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		tv_sleepDataTips = (TextView) view.findViewById(R.id.tv_nosleepdata_tips);

		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
		viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);

		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);

		Drawable drawableRight = getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		if (mDevice != null) {// 如果已连接，切换图标
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.home_bluetooth_connected);
			titleView.setTitleRightDrawable(drawable1);
		} else {
			Drawable drawableRight1 = getResources().getDrawable(
					R.drawable.home_bluetooth);
			titleView.setTitleRightDrawable(drawableRight1);
		}
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswipe);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(this);
		iv_next = (Button) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (Button) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);

		// DateUtil's day string is the key for the DAOs and for date navigation. changeDate drops
		// its first three characters when the first two match today's.
		dayOfHome = DateUtil.getformatDay(new Date());

		tv_deepSleep = (TextView) view.findViewById(R.id.textView_deepsleep_time);
		tv_lightSleep = (TextView) view.findViewById(R.id.textView_lightsleep_time);
		tv_totalSleep = (TextView) view.findViewById(R.id.textView_totalsleep_time);
		setTextTypeface(tv_deepSleep);
		setTextTypeface(tv_lightSleep);
		setTextTypeface(tv_totalSleep);
		columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_relativeLayout);
		columnChartViewSport.setZoomEnabled(false);
		
		mColumnView = (ColumnChartView) view.findViewById(R.id.home_data_sleep);
		String nowDate = DateUtil.getformatDay(new Date());
		// dayOfHome was set from the current date just above, so the today branch is the one
		// normally taken.
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);
		} else {
			iv_next.setEnabled(true);
			iv_next.setVisibility(View.VISIBLE);
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}

		}
		cicleProgress = (CicleProgress) view.findViewById(R.id.cicleProgress1);
		bt_share = (ImageView) view.findViewById(R.id.button_home_share);
		bt_share.setOnClickListener(this);
		rl_home_top = (RelativeLayout) view.findViewById(R.id.rl_home_top);
		RadioGroup rg= (RadioGroup) view.findViewById(R.id.rg_home);
		rb_heart = (RadioButton) view.findViewById(R.id.rb_heart);
		// Each tab choice only sets showType. changeDisplay then swaps the flipper child, the
		// child fragment, the data and the colours.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_sleep:
						showType = TYPE_SLEEP;
						break;
					case R.id.rb_sport:
						showType = TYPE_ACTIVITY;
						break;
                    case R.id.rb_heart:
                        showType = TYPE_HEART;
                        break;
				}
				changeDisplay();
			}
		});
		viewFlipper_top = (ViewFlipper) view.findViewById(R.id.viewFlipper_home_top);
		tv_bpm = (TextView) view.findViewById(R.id.textView_ciclebpm);
		setTextTypeface(tv_bpm);

		bt_startHeart = (Button) view.findViewById(R.id.bt_b018_startheart);
		bt_startHeart.setOnClickListener(this);

		bt_toHeartHistory = (Button) view
				.findViewById(R.id.bt_b018_tohearthistory);
		bt_toHeartHistory.setOnClickListener(this);
		view.findViewById(R.id.bt_b005_toheart).setOnClickListener(this);

	}

	private void setTextTypeface(TextView textView) {
		textView.setTypeface(typeFace);

	}

	/**
	 * Starts at 0, TYPE_ACTIVITY, so the first load in onCreateView draws the step chart.
	 */
	private int showType;

	/**
	 * showTodayData runs first: it switches the flipper, hides or shows the child fragment and
	 * reloads data. The rest applies the tab's look. On the activity tab, for today with a
	 * connected bracelet, it also sends the 16-byte packet with 0x09 at both ends. The heart case
	 * leaves colorResource at 0, so the circle texts and progress get colour value 0.
	 */
	protected void changeDisplay() {
		showTodayData();
		int colorResource = 0;

		switch (showType) {
		case TYPE_ACTIVITY:
			String nowDate = DateUtil.getformatDay(new Date());
			if ((mDevice != null && mDevice.isConnected())
					&& nowDate.equals(dayOfHome)) {
				byte[] sendNeedUpDate = new byte[16];
				sendNeedUpDate[0] = 0x09;
				sendNeedUpDate[15] = 0x09;
				mDevice.sendData(sendNeedUpDate);
			}
			fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);
			rl_home_top.setBackgroundResource(R.drawable.bg_home_activity);
			iv_cicleTop.setImageResource(R.drawable.home_cicle_activity);
			colorResource = getResources().getColor(
					R.color.Home_activitychart_color);
			tv_cicleBottom.setText(getString(R.string.history_step));
			break;
		case TYPE_SLEEP:
			fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);
			rl_home_top.setBackgroundResource(R.drawable.bg_home_sleep);
			iv_cicleTop.setImageResource(R.drawable.home_cicle_sleep);
			colorResource = getResources().getColor(
					R.color.Home_sleepchart_color);
			tv_cicleBottom.setText(getString(R.string.history_hour));
			
			
			break;
        case TYPE_HEART:
            viewFlipper.setVisibility(View.GONE);
            viewFlipper_top.setVisibility(View.GONE);
            fl_container.setVisibility(View.VISIBLE);
            rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);
            // Setting a colour after the resource replaces the background drawable with that flat
            // colour.
            rl_home_top.setBackgroundColor(Color.parseColor("#EC433C"));
            ColorStateList rb_colorState=getResources().getColorStateList(R.color.tv_home_rb_selector);
            rb_heart.setTextColor(rb_colorState);
            rb_heart.setText(getString(R.string.Home_heart_rate));
            tv_bpm.setTextColor(getResources().getColor(
                    R.color.heart_history_hard_color));
            break;
		}
		 tv_cicleCenter.setTextColor(colorResource);
		 tv_cicleBottom.setTextColor(colorResource);
		 cicleProgress.changeCicleColor(colorResource);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered in registerFilter, which runs only when Bluetooth was found.
		// The null check covers the early-finish path.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		handler.removeCallbacks(null);

	}

	J1632Fragment j1632Fragment;
	J1751Fragment j1751Fragment;
	B005HealthFragment b005Fragment;
	FrameLayout fl_container;
	LinearLayout ll_bpBlock;
	LinearLayout ll_hrBlock;
	Fragment which_fragment=null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	           case R.id.home_btn_b005:
	                Common.userInfo.setDeviceType("b005");
	                Common.userInfo.syncToLocal(getContext());
	                break;
	           case R.id.home_ppg_btn_startRT:
	                startRealHeart();
	                break;
	            case R.id.home_ppg_b005_ll_ecg:
	                Intent intent_b005_ecg=new Intent(getContext(),PPG2Activity.class);
	                startActivity(intent_b005_ecg);
	                break;
	            case R.id.home_ppg_iv_history:
	                Intent intent_history=new Intent(getContext(),BPHistoryActivity.class);
	                startActivity(intent_history);
	                break;
	             case R.id.home_ppg_ll_ppg:
	                Intent intent_ppg=new Intent(getContext(),PPG2Activity.class);
	                startActivity(intent_ppg);
	                break;
			case R.id.home_withoutPPG_iv_history:
                Intent heartHistory = new Intent(getActivity(),
                        HeartPlusHistoryActivity.class);
                startActivity(heartHistory);
                break;
			case R.id.home_withoutPPG_btn_startRT:
                startRealHeart();
                break;
			case R.id.iv_autoheart_set:
			Intent autoHeartSet = new Intent(getActivity(),
					AutoHeartSetActivity.class);
			startActivity(autoHeartSet);

			break;
         case R.id.home_PPG_b005_iv_history:
                Intent bpHistory = new Intent(getActivity(),
                        BPHistoryActivity.class);
                startActivity(bpHistory);

                break;
		case R.id.bt_b005_toheart:
			Intent ecg = new Intent(getActivity(),
					EcgActivityWatch.class);
			startActivity(ecg);

			break;
		case R.id.bt_b018_startheart:

			startRealHeart();

			break;
		case R.id.bt_b018_tohearthistory:
			Intent intent = new Intent(getActivity(),
					HeartPlusHistoryActivity.class);
			startActivity(intent);

			break;
		case R.id.button_home_share:
			// The screenshot file is shared as a file Uri through the chooser. The startActivity
			// override below adds a slide animation to this launch too.
			String picPath = ScreenUtils.snapShotWithoutStatusBar(getActivity());// 截取当前屏幕
			File picFile = new File(picPath);

			Uri imageUri = Uri.fromFile(picFile);
			Log.d("share", "uri:" + imageUri);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, getResources()
					.getString(R.string.shareTo)));
			break;
		case R.id.button_to_jdb018:
			Intent buy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://item.jd.com/2342891.html"));
			startActivity(buy);
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(),
					getString(R.string.Bluetooth_is_not_open),
					Toast.LENGTH_SHORT).show();
			break;
		// Asks the adapter to turn on and then waits one second before returning.
		case R.id.button_enable_confim:
			mBluetoothAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (deviceAddress == null) {
			
			}
			break;

		case R.id.imageView_home_left:
			// The data is reloaded before changeDate updates the header, so the chart is already
			// for the new day when the title changes.
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			findTodayData();
			changeDate();
			break;
		case R.id.imageView_home_right:

			dayOfHome = DateUtil.getNextDay(dayOfHome);
			findTodayData();
			changeDate();
			break;
			
		}

	}

	/**
	 * Toggles live heart rate and starts the bpm blink loop. The enable packet takes 0 for type
	 * "1770" and 6 for every other type. The field flips before the null check, but the packet and
	 * the label change only when a bracelet is held.
	 */
	public void startRealHeart() {
		isEnableHeart = !isEnableHeart;
		if (mDevice != null) {
			handler.post(runnable_twinkle);
			if (Common.userInfo.getDeviceType().equals("1770")) {
				mDevice.sendData(SendData.enableHeart(isEnableHeart,0));
			} else {
                int deviceType = 6;
                mDevice.sendData(SendData.enableHeart(isEnableHeart,deviceType));
			}
			displayEnableHeart();
		}
	}

	/**
	 * The argument only goes into the packet, after a heart-rate switch-on packet. The field is
	 * not changed, so displayEnableHeart still labels the button by the field.
	 */
	public void startRealHeart(boolean isEnableHeart) {
		if (mDevice != null) {
			handler.post(runnable_twinkle);
			mDevice.sendData(SendData.heartRateSwitch(true));
			if (Common.userInfo.getDeviceType().equals("1770")) {
				mDevice.sendData(SendData.enableHeart(isEnableHeart,0));
			} else {
                int deviceType = 6;
                mDevice.sendData(SendData.enableHeart(isEnableHeart,deviceType));
			}
			displayEnableHeart();
		}
	}

	/**
	 * The button text mirrors isEnableHeart: stop while it is true, start while it is false.
	 */
	public void displayEnableHeart() {
		if (isEnableHeart) {
			bt_startHeart.setText(getString(R.string.stop_real_heart));
		} else {
			bt_startHeart.setText(getString(R.string.start_real_heart));
		}
	}

	/**
	 * The calorie argument is in hundredths and both branches divide by 100, so 2350 shows as
	 * 23.5. Distance is in metres: in mode 0, 5000 shows as 5.0 km; otherwise 5000×0.0006214 is
	 * formatted to two places as 3.11 mi, using the default locale. Time is in minutes, scaled to
	 * seconds for sec2Time.
	 */
	private void displayTextData(int step, float calorie, int time,
			float distance) {
		int type = spUtil.getSpInteger("device_type");
		tv_cicleCenter.setText(step + "");
		if (type == 2) {
			tv_caloire.setText(calorie / 100 + "");
		} else {
			tv_caloire.setText(calorie / 100 + "");
		}


		if (distanceMode == 0) {
			tv_Distance.setText(distance / 1000 + "");
			tv_distanceUnit.setText(getString(R.string.history_km));
		} else {
			tv_Distance.setText(String.format("%.2f",distance * 0.0006214));
			tv_distanceUnit.setText(getString(R.string.history_mile));
		}
		tv_RunnningTime.setText(Tools.sec2Time(time * 60));
		tv_step.setText(step + "");

		updateCicleProgress(step);
	}

	private int lastType = -1;

	/**
	 * Besides switching the flipper and the child fragment per tab, it always ends by reloading
	 * the day through findTodayData.
	 */
	private void showTodayData() {
		if (showType == TYPE_SLEEP) {
			viewFlipper.setDisplayedChild(1);
            if (which_fragment != null) {
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.hide(which_fragment).commit();
            }
		
		} else if (showType == TYPE_ACTIVITY) {
			viewFlipper.setDisplayedChild(0);
            if (which_fragment != null) {
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.hide(which_fragment).commit();
            }
		} else if (showType==TYPE_HEART) {
            // These checks mostly use equals, while initView uses contains. For example, "1810"
            // got J1632 in initView and reaches the default J1632 here. Whenever the pick differs
            // from which_fragment, replace swaps the child in before it is shown.
            String deviceTypes=Common.userInfo.getDeviceType();
            Fragment maybeNew_fragment=null;
            if (deviceTypes == null|| deviceTypes.equals("")||deviceTypes.equals("1618")||deviceTypes.equals("1632")||deviceTypes.equals("1638")||deviceTypes.equals("1668")||deviceTypes.equals("1668-06")) {
                maybeNew_fragment=j1632Fragment;
            }else if(deviceTypes.contains("1751")){
                maybeNew_fragment=j1751Fragment;
            }else if(deviceTypes.equals("1770")){
               maybeNew_fragment=j1751Fragment;
            }else if(deviceTypes.toLowerCase().equals("b005")){
			   maybeNew_fragment = b005Fragment;
			}else if(deviceTypes.equals("1751-01")){
				maybeNew_fragment=j1751Fragment;
			}else{//以32 为默认
                maybeNew_fragment=j1632Fragment;
            }

            if(maybeNew_fragment!=which_fragment){
                getChildFragmentManager().beginTransaction().replace(R.id.home_fl_fragmentContainer,maybeNew_fragment).commit();
                which_fragment=maybeNew_fragment;
            }
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            // A hidden child stays hidden after replace, so a separate show transaction follows.
            ft.show(which_fragment).commit();//换成功，需要show才能正常显示
                viewFlipper.setDisplayedChild(2);

	}
		// lastType is written here and not read anywhere in this class.
		lastType = showType;
		long start = System.currentTimeMillis();
		Log.e("timestamp", "Before:" + start);
        findTodayData();
		Log.e("timestamp", " After:" + System.currentTimeMillis());
	}

	/**
	 * Updates the header and the right arrow for dayOfHome. It returns true only for a past day,
	 * which refreshData reads as no sync needed. For today, it also requests real-time mode.
	 */
	private boolean changeDate() {
		String nowDate = DateUtil.getformatDay(new Date());
		boolean isNeedRefresh = false;
		if (nowDate.equals(dayOfHome)) {
			startRealTimeMeterMode();
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);

		} else {
			iv_next.setEnabled(true);
			iv_next.setVisibility(View.VISIBLE);
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
			isNeedRefresh = true;
		}
		return isNeedRefresh;
	}

	@Override
	public void leftOnclick() {
		// The sliding menu lives in the host activity's layout, so it is looked up there rather
		// than in this fragment's view.
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		menu.toggle();

	}

	private void getDisplayStatus() {
		if (mDevice != null) {
			mDevice.sendData(SendData.getDisplayState());
		}
	}

	/**
	 * The last byte holds the byte-wise sum of the first fifteen. Only byte 0 is set, so it equals
	 * 0x27, the same pattern as the other packets that repeat byte 0 in byte 15.
	 */
	protected void checkNeedUpdate() {

		byte[] value = new byte[16];
		value[0] = 0x27;
		for (int i = 0; i < 15; i++) {
			value[15] += value[i];
		}
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(value);
		}

	}

	private void sendTime() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.sendTime());
		}
	}


	/**
	 * Sends without a null check. It is only called from the receiver after the bracelet has sent
	 * a packet.
	 */
	private void closeANCS() {
		byte[] bs = new byte[16];
		bs[0] = 0x58;
		bs[15] = 0x58;
		mDevice.sendData(bs);
	}

	public void updateAdapterData(ArrayList<SportData> sportDatas) {

	}

	/**
	 * Skipped while the refresh spinner shows, that is, while a history sync from refreshData is
	 * running.
	 */
	private void startRealTimeMeterMode() {
		if (mDevice != null && mDevice.isConnected()) {
			if (!mSwipeLayout.isRefreshing()) {
				mDevice.sendData(SendData.startRealTimeMeterMode());
			}
		}
	}

	private void sendDataToQQ(SportData data) {
		String token = spUtil.getSpString(TOKEN);
		String openId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);

		if (isQQhealth && token != null && openId != null) {
			new Thread() {
				public void run() {

				};

			}.start();
		}

	}

	/**
	 * Days-back index of the day being synced. refreshData sets it, updateData and sendTotalData
	 * send it, and sendNextDay counts it down to 0.
	 */
	private int sendDay = 29;
	/**
	 * A new record is created for each synced day in sendTotalData. The two 0x07 reply packets
	 * fill it, and then detailDao stores it.
	 */
	public SportData totalData;
	private int totalStep;
	boolean isTwinkleShowed = false;
	/**
	 * Only ever posted to handler as a Runnable. While heart rate is on, bpm is shown for 2000 ms
	 * and hidden for 750 ms. Once the flag is false, the loop stops reposting and leaves bpm in
	 * its last visibility.
	 */
	Runnable runnable_twinkle = new TimerTask() {

		@Override
		public void run() {
			if (isEnableHeart) {
				if (isTwinkleShowed) {
					tv_bpm.setVisibility(View.INVISIBLE);
					handler.postDelayed(this, 750);
				} else {
					tv_bpm.setVisibility(View.VISIBLE);
					handler.postDelayed(this, 2000);
				}
				isTwinkleShowed = !isTwinkleShowed;
			}

		}
	};
	private String qq = "QQ";

	/**
	 * Advances the sync. At 0 it stops the spinner, returns to today and redraws. Otherwise it
	 * requests the previous-index day. Example: starting at 3, days 3, 2, 1 and 0 are requested,
	 * and the reply for day 0 ends the sync.
	 */
	private void sendNextDay() {
		if (sendDay == 0) {
			mSwipeLayout.setRefreshing(false);
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
		} else {
			sendDay--;
			updateData();
		}
	}

	/**
	 * Requests the day's totals after its detail packets are stored, with a fresh record to fill.
	 */
	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}

	}

	/**
	 * The goal comes from SportPlanActivity.steps when the stored plan type is 2, and is 10000
	 * otherwise. 7350 steps of 10000 gives 73 and a ring at 0.73. A goal of 0 divides to infinity,
	 * which the cast makes huge and the cap turns into 100.
	 */
	private void updateCicleProgress(int detailStep) {

		int goal;
		if (spUtil.getSpInteger(SetPlanActivity.PLANTYPE) == 2) {
			goal = SportPlanActivity.steps[spUtil
					.getSpInteger(SetPlanGoalFragment.PLANGOAL)];
		} else {
			goal = 10000;
		}
		

		int p = (int) ((detailStep / (double) goal) * 100);
		if (p > 100) {
			p = 100;
		}
		tv_goal.setText(p + "");
		cicleProgress.startAnim(p / 100f);
	}

	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {
			// Asks for the detail packets of the day sendDay days back. Replies arrive as 0x43
			// packets in BroastRecevice.
			mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}
	}

	/**
	 * Counts whole days from the start of dayOfHome to now. For yesterday at 15:00 that is 39
	 * hours, which gives 1.
	 */
	private int getSendDay() {
		int sendDay = 0;
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		sendDay = (int) ((now - show) / (24 * 60 * 60 * 1000));
		return sendDay;
	}

	@Override
	public void rightOnclick() {
			
			((MainFragmentActivity)getActivity()).outsideConnectBLE();

	}

	@Override
	public void onRefresh() {
			// The swipe gesture shows the spinner itself, so only the sync is started here.
			refreshData();
	}

	/**
	 * No sync runs for a past day, for a missing or disconnected bracelet, or for a shown day more
	 * than 29 days back; those paths stop the spinner. Otherwise it starts from getSendDate's
	 * value, and the spinner stays on until sendNextDay reaches 0 or the bracelet disconnects.
	 */
	private void refreshData() {
		if (changeDate()) {
			mSwipeLayout.setRefreshing(false);
		} else if (mDevice != null && mDevice.isConnected()) {
			int day = getSendDay();
			if (day > 29) {
				mSwipeLayout.setRefreshing(false);
			} else {
				sendDay = getSendDate();
				updateData();
			}
		} else {
			mSwipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);

	}

	@Override
	public void shareSuccess() {
		bt_share.setVisibility(View.VISIBLE);

	}

	@Override
	public void shareCancel() {

	}
	
	public void enableSleep(){
		// Sends without a null check, so callers must hold a connected bracelet.
		mDevice.sendData(SendData.enableSleep(1));
	}

	/**
	 * Dispatches on the first byte of each data packet, and only when the packet is at least 15
	 * bytes long, since bytes up to index 14 are read. Everything is ignored while Tools.isChoice
	 * is set.
	 */
	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Tools.isChoice) {
				return;
			}
			final String action = intent.getAction();
			byte[] value = intent.getByteArrayExtra(
					"com.youhong.teethcare.ble.service.EXTRA_DATA");
			
			if ("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED".equals(action)) {
				
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Clearing the flag also ends the blink loop at its next tick. The spinner is
				// stopped because the sync's next reply cannot come.
				isEnableHeart = false;
				displayEnableHeart();
				Drawable drawable = getResources().getDrawable(
						R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}

			} else if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (value != null && value.length > 14) {

					// Detail replies. A second byte of 0xff moves to the next day without stored
					// data or a totals request. With 0xf0, byte 5 of 0 clears the buffer, and byte
					// 5 of 0x5f makes the buffer be parsed, inserted and followed by the totals
					// request.
					if (value[0] == (byte) 0x43) {
						if (value[1] == (byte) 0xff) {
							sendNextDay();
						} else if (value[1] == (byte) 0xf0) {
							if (value[5] == 0) {
								datas.clear();
							}
							datas.add(value);
							if (value[5] == 0x5f) {
								ArrayList<SportData> sportDatas = ResolveData
										.ResolveValue(datas, deviceAddress);
								dbDao.insertDatas(sportDatas);
								sendTotalData();
							}
						}
					} else if (value[0] == (byte) 0x07) {
						if (totalData != null) {
							int type = spUtil
									.getSpInteger("device_type");

							int lowS = ResolveData.getLowValue(value[8]);
							int highS = ResolveData.getHighValue(value[7]);
							int lowC = ResolveData.getLowValue(value[14]);
							int highC = ResolveData.getHighValue(value[13]);
							int lowD = ResolveData.getLowValue(value[8]);
							int highD = ResolveData.getHighValue(value[7]);
							int lowT = ResolveData.getLowValue(value[10]);
							int highT = ResolveData.getHighValue(value[9]);
							int steps = lowS + highS;
							float caloir = (lowC + highC)
									+ ((((int) value[12] << 16) & 0x00ff0000));
							int distance = lowD + highD;
							if (type == 0) {
								distance = distance * 10;
							}
							int time = lowT + highT;
							String date = ResolveData.getDate(value[3],
									value[4], value[5]);
							if (value[1] == 0x00) {
								totalData.setDate(date);
								totalData.setSteps(steps);
								if (type == 1) {
									int cal = (int) (caloir / 100f);
									totalData.setCalorie(cal);
								} else {

									totalData.setCalorie(caloir / 100f);
								}
							} else if (value[1] == 0x01) {
								// An empty date or "00-00-00" leaves the shown day unchanged.
								if (!TextUtils.isEmpty(date)
										&& !date.equals("00-00-00")) {
									dayOfHome = date;
									changeDate();
								}

								totalData.setTime(time);
								totalData.setDistance(distance);
							
								// This runs before the insert. sendNextDay only sends the next
								// request, and totalData is replaced later in sendTotalData, so
								// the insert still stores this day's record.
								sendNextDay();
								
								detailDao.insertSportData(totalData);
								findTodayData();
							}
						}
					} 
					else if (value[0] == (byte) 0x58) {
						// Answers a 0x58 packet with a 16-byte packet that has 0x4f at both ends.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								byte[] bs = new byte[16];
								bs[0] = 0x4f;
								bs[15] = 0x4f;
								mDevice.sendData(bs);
								
							}
						});
					} else if(value[0] == (byte) 0x4f){
						// Byte 1 is stored as the distance unit both in preferences and in memory.
						// Then the 0x09 packet is sent and, after 200 ms, a sync is started.
						spUtils.setSpInteger("DISTANCE_UNITMODE", value[1]);
						distanceMode = value[1];
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								byte[] sendNeedUpDate = new byte[16];
								sendNeedUpDate[0] = 0x09;
								sendNeedUpDate[15] = 0x09;
								mDevice.sendData(sendNeedUpDate);
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										
										if (mSwipeLayout.isRefreshing()) return; // a sync is running: a second one would share its day counter
										mSwipeLayout.setRefreshing(true);
										refreshData();
									}
								}, 200);
							}
						});
					} else if (value[0] == (byte)0x01)  {
						// Requests the display state and sends the 0x58 packet.
						getDisplayStatus();
						closeANCS();
					} else if (value[0] == (byte) 0x92) {
						// A 0x92 packet starts a sync with the spinner shown.
						mSwipeLayout.setRefreshing(true);
						refreshData();
					} else if (value[0] == (byte)0x09) {
						// Live totals apply only off the sleep tab while today is shown. Steps
						// come from bytes 1–3, calories from 7–9, distance from 10–12 and time
						// from 13–14. Calories are stored divided by 100 but passed raw to
						// displayTextData, which divides by 100 itself.
						int type=spUtil.getSpInteger("device_type");
						String nowDate = DateUtil.getformatDay(new Date());
					   if(showType!=TYPE_SLEEP){
							if (nowDate.equals(dayOfHome)) {
								int steps = ResolveData.getValue(value[1])
										+ ResolveData.getHighValue(value[2])
										+ ResolveData.getLowValue(value[3]);

								int cal = ResolveData.getValue(value[7])
										+ ResolveData.getHighValue(value[8])
										+ ResolveData.getLowValue(value[9]);
								int distance = ResolveData.getValue(value[10])
										+ ResolveData.getHighValue(value[11])
										+ ResolveData.getLowValue(value[12]);
								int activityTime = ResolveData
										.getHighValue(value[13])
										+ ResolveData.getLowValue(value[14]);
								if(type == 0){
									distance = distance*10;
								}
							
								todaySportData.setCalorie(cal / 100f );
								todaySportData.setSteps(steps);
								todaySportData.setDistance(distance);
								todaySportData.setTime(activityTime);
								detailDao.updateData(todaySportData);
								displayTextData(steps, cal, activityTime, distance);	
						 }
						}
					}
					else if (value[0] == (byte) 0x69) {
						// Marks live heart rate as running. A bpm of 0 leaves the last reading on
						// screen.
						isEnableHeart = true;
						displayEnableHeart();
						int bpm = ResolveData.getLowValue(value[1]);
						if (bpm != 0) {
							tv_bpm.setText(bpm + "");
						}
					} 
					else if (value[0] == (byte) 0x19) {
						// Requests the next reading, but only while live heart rate is on.
						if (isEnableHeart) {
							mDevice.sendData(SendData.b018PlusRealHeart());
						}
					} 
					else if (value[0] == (byte) 0x2c) {
						// Non-zero readings update the button and the bpm text, then go to the
						// current child fragment. For types containing 1751, bytes 2 and 3 are
						// read unsigned as high and low pressure, shown, and saved as a
						// timestamped HrAndBp row.
						int bpm = ResolveData.getLowValue(value[1]);
						if (bpm != 0) {
							isEnableHeart = true;
							displayEnableHeart();
							tv_bpm.setText(bpm + "");
                            String deviceTypes=Common.userInfo.getDeviceType();
                            if (deviceTypes == null|| deviceTypes.equals("")||deviceTypes.equals("1618")||deviceTypes.equals("1632")||deviceTypes.equals("1638")||deviceTypes.equals("1668")||deviceTypes.equals("1668-06")) {
                                ((J1632Fragment) which_fragment).setHr(bpm);
                            }else if(deviceTypes.contains("1751")){
                                ((J1751Fragment) which_fragment).setHr(bpm);
                                int bp_h=value[2]&(0xff);
                                int bp_l=value[3]&(0xff);
                                ((J1751Fragment) which_fragment).setBp(bp_h,bp_l);
                                HrAndBp reading = new HrAndBp();
                                reading.setTime(Calendar.getInstance());
                                reading.setHr(bpm);
                                reading.setBp_high(bp_h);
                                reading.setBp_low(bp_l);
                                reading.setDeviceType(deviceTypes);
                                DBHelper.getDbHelper(getActivity()).addHrAndBp(reading);
                            }else if(deviceTypes.equals("1770")){
                                ((J1751Fragment) which_fragment).setHr(bpm);
                            }else if(which_fragment instanceof J1632Fragment){//以32为默认
                                ((J1632Fragment) which_fragment).setHr(bpm);
                            }
						}
					}else if (value[0] == 0x62) {
                        // A 0x62 packet makes the bracelet's clock get the phone's time.
                        sendTime();

                    }
			  }

			}else if	("onDescriptorWrite".equals(action))  {
                // The connected state is shown when the descriptor write arrives. The toast
                // appears only while this fragment is visible, and the clock is sent right away.
                if(!isHidden()){
                    Toast.makeText(getActivity(),getString(R.string.connected_success),Toast.LENGTH_SHORT).show();
                }
                Drawable drawable1 = getResources().getDrawable(
                        R.drawable.home_bluetooth_connected);
                titleView.setTitleRightDrawable(drawable1);
                sendTime();
			}
		}
	}

	/**
	 * Rereads the phone-alert switch on every state change. When it is on and a bracelet is
	 * connected, it forwards the state and the number.
	 */
	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
				isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
				if (
						mDevice != null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(SendData.phoneAlarm(0x07, state,
							incomingNumber, getActivity()));
				}
		}
	}

}
