/*
 * Shows a device's heart-rate history for one day as a per-minute column chart, a per-zone bar
 * breakdown and a ring score, and syncs new history from the connected band first. When the band
 * is connected, three requests run in a chain: personal info (0x42 reply sets Age), then resting
 * heart rate (0x6d reply stores it), then paged history (0x2f replies are stored in HeartRateDao).
 * Every redraw goes through initAdapter, which rebuilds the shared arrays dayHearts, hearts,
 * state, bottomRanges, start_i and end_i from the database. initLineChartView and setProress then
 * read those arrays.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.RingScoreView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.HeartRateDao;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.entity.HeartHistory;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class HeartPlusHistoryActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

	private static final String TAG ="HeartPlusHistoryActivit";
	private MyTitleView titleView;

	LinearLayout ll;
	RelativeLayout rl;
	private TextView tv_restHr;
	private BroastRecevice receiver;
	private ProgressDialog sycHeartProgressDialog;
	private String spName = "zallelin_userinfo";
	private String DEVICE_MAC = "address";
	private HeartHistory heartHistory;

	private DatePicker datePicker;
	public int count;
	private HeartRateDao heartRateDao;
	/**
	 * One slot per 10 seconds of a day (24 * 60 * 6 = 8640); 0 means no reading in that slot.
	 */
	private int[] dayHearts = new int[8640];

	private ArrayList<Float> hearts = new ArrayList<>();
	private HashMap<String, ArrayList<HeartData>> heartmap;
	private ArrayList<Bitmap> heartBitmaps;
	private SharePrefenceUtils spUtil;
	private String deviceAddress;
	private TextView tv_range1,tv_prompt1,tv_prompt2;
	private SharePrefenceUtils sharePrefenceUtils;
	private float SetBaseHeartValue;
	private TipsDialog setBaseValuedialog;
	private EditText ed;
	private TextView tv_range2, tv_range3, tv_range4, tv_range5, tv_range6;
	private View progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
	private float[] range = new float[6];
	/**
	 * Minutes of the shown day counted per zone 0..5 from GetHeartStatus; rebuilt by each
	 * initAdapter call.
	 */
	private float[] bottomRanges=new float[6];
	private String SPNAME="zallelin_userinfo";
	private TextView tv_date;
	private ColumnChartView lineChartView;
	private Viewport viewport;
	public int dayCount;
	private ColumnChartData data;
	/**
	 * Arguments for changeDate; any value other than NextDay moves one day back.
	 */
	private final int NextDay=0;
	private final int YesterDay=1;
	private String nowDay;
	/**
	 * Zone of each minute of the day (1440 entries); a minute without readings keeps 0.
	 */
	private int[] state;
	/**
	 * First and last minute numbers (1-based) that have readings; 0 means the day has none, and
	 * initLineChartView then shows the full axis.
	 */
	int start_i=0,end_i=0;
	/**
	 * Page index passed to SendData.getHeartPlusHistory; raised by one per page, and set to -1 to
	 * stop paging.
	 */
	private int sendDay=0;
	/**
	 * A single instance reused for every history packet, so its fields are overwritten before each
	 * store.
	 */
	public HeartData heartData=new HeartData();

	RingScoreView mRingScoreView=null;
	private ImageView iv_pro;
	private int Age;
	private float dx;

	/**
	 * Registers the receiver before initView, because initView may send a device request whose
	 * reply must be caught.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heartplushistory);
		sharePrefenceUtils=new SharePrefenceUtils(this,SharePrefenceUtils.SP_NAME);

		String ageS=sharePrefenceUtils.getSpString("userinfo_age");
		// An empty or short stored age falls back to 20; otherwise the part before the first '-'
		// goes to DateUtil.getBetweenYear.
		if (TextUtils.isEmpty(ageS)||ageS.length()<5) {
			Age=20;
		}else {
			Age=DateUtil.getBetweenYear(ageS.split("-")[0]);
		}
		sycHeartProgressDialog = new ProgressDialog(this);
		sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));
		heartRateDao = new HeartRateDao(this);

		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		initView();

	}

	/**
	 * Loads the resting heart rate (0 in preferences becomes 90), shows it and redraws today.
	 * Nothing is drawn when no device address is stored.
	 */
	private void initData(){
		String date=DateUtil.getformatDay(new Date());
		if (deviceAddress != null) {
			SetBaseHeartValue = sharePrefenceUtils.getSpInteger("heart_baseValue");
			if (SetBaseHeartValue == 0) {
				SetBaseHeartValue = 90;
			}
			tv_restHr.setText(Html.fromHtml(String.format(getResources().getString(R.string.new_string19), (int) SetBaseHeartValue + "")));
			initAdapter(date);
		}
	}

	/**
	 * 根据心率数据判断心率范围
	 */
	private int GetHeartStatus(float heartV) {
		// Heart-rate reserve percentage. With rest 90 and Age 20 the reserve is 220 - 20 - 90 =
		// 110, so 150 bpm gives 60 * 100 / 110 = 54.5, which is zone 1. Any value below rest,
		// including an empty minute of 0, is zone 0.
		if (heartV-SetBaseHeartValue<0) {
			return 0;
		}
		float RangePercent=((heartV-SetBaseHeartValue)*100/(220-Age-SetBaseHeartValue));
		if (RangePercent<50) {
			//Low
			return 0;
		}else if (RangePercent< 60) {
			//Easy
			return 1;
		}else if (RangePercent< 70) {
			//Moderate
			return 2;
		}else if (RangePercent< 80) {
			//Hard
			return 3;
		}else if (RangePercent< 90) {
			//Maximum
			return 4;
		}else{
			//Extreme
			return 5;
		}
	}

	/**
	 * Rebuilds all per-day state from the database for the given date, then redraws the chart and
	 * the zone bars. Every caller relies on this full reset, so values from a previous day never
	 * carry over.
	 */
	void initAdapter(String date) {
		start_i=0;end_i=0;
		state = new int[1440];
		bottomRanges=new float[6];
		hearts = new ArrayList<>();
		dayHearts = new int[8640];
		heartmap = heartRateDao.findSomeDayHeartData(deviceAddress, date);
		ArrayList<HeartData> heartDatas = heartRateDao.findSomeDayHeartDataPlus(deviceAddress, date);
		
		// Each stored record holds 12 readings of 10 seconds, which is two minutes, starting at
		// the slot DateUtil.get10Scount gives for its time.
		for (HeartData data : heartDatas) {
			String time = data.getTime();
			int index = DateUtil.get10Scount(time);
			int[] range = data.getHeartRate();
			for (int i = 0; i < 12; i++) {
				dayHearts[index + i] = range[i];
			}
		}

		float heartCount = 0;
		float rate = 0;
		// Groups the 8640 slots into 1440 minutes of six slots and averages only the non-zero
		// slots. For example, 72, 0, 74, 0, 0, 76 gives 222 / 3 = 74. hearts always ends with 1440
		// entries, with 0 for minutes without readings.
		for (int i=1;i<=8640;i++) {
			if (dayHearts[i - 1] != 0) {
				heartCount++;
			}
			rate += dayHearts[i - 1];
			if (i % 6 == 0) {
				if (heartCount != 0) {
					// Minute numbers i / 6 start at 1, so 0 safely means that no first minute has
					// been found yet.
					if (start_i==0) {
						start_i=i/6;
					}
					end_i=i/6;
					hearts.add(rate / heartCount);
					state[i/6-1]=GetHeartStatus(rate / heartCount);
					// Counts each minute with readings once in its zone; setProress and
					// evaluateScores read these counts.
					bottomRanges[GetHeartStatus(rate / heartCount)]++;
				} else {
					hearts.add(0f);
				}

				rate = 0;
				heartCount = 0;
			}
		}
		
		// The chart and bars are drawn only after the arrays above are complete.
		initLineChartView();
		setProress();
	}


	/**
	 * Looks up the views and draws an empty chart first; data arrives later from initData or from
	 * the device reply chain.
	 */
	private void initView() {
		tv_restHr = (TextView) findViewById(R.id.heart_tv_restHR);
		heartBitmaps = new ArrayList<Bitmap>();
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_static));
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_reshen));
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_ranzhi));
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_youyang));
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_wuyang));
		heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_jilie));

		titleView = (MyTitleView) findViewById(R.id.myTitleView_heart);
		titleView.setRightListener(this);
		mRingScoreView=(RingScoreView) findViewById(R.id.heart_ringScoreView);
		tv_prompt1=(TextView) findViewById(R.id.heart_tv_prompt1);
		tv_prompt2=(TextView) findViewById(R.id.heart_tv_prompt2);
		ll=(LinearLayout) findViewById(R.id.heart_ll);
		rl=(RelativeLayout) findViewById(R.id.heart_rl);
		lineChartView=(ColumnChartView) findViewById(R.id.heart_list_linechartView);
		initLineChartView();
		tv_date=(TextView) findViewById(R.id.textView_home_date);
		nowDay=DateUtil.getformatDay(new Date());
		findViewById(R.id.imageView_home_left).setOnClickListener(this);
		iv_pro=(ImageView) findViewById(R.id.imageView_home_right);
		iv_pro.setOnClickListener(this);

		progressBar2 = findViewById(R.id.roundCornerProgressBar_ranzhi);
		progressBar3 = findViewById(R.id.roundCornerProgressBar_youyang);
		progressBar4 = findViewById(R.id.roundCornerProgressBar_wending);
		progressBar5 = findViewById(R.id.roundCornerProgressBar_wuyang);
		progressBar6 = findViewById(R.id.roundCornerProgressBar_jilie);
		tv_range2=(TextView) findViewById(R.id.textView_ranzhi);
		tv_range3=(TextView) findViewById(R.id.textView_youyang);
		tv_range4=(TextView) findViewById(R.id.textView_wending);
		tv_range5=(TextView) findViewById(R.id.textView_wuyang);
		tv_range6=(TextView) findViewById(R.id.textView_jilie);
		checkDate();

		// With a connected band the chain starts with the personal-info request, and the chart is
		// drawn when its replies arrive. Otherwise stored data is shown at once.
		if (HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()) {
			getBaseInfo();
		}else {
			initData();
		}
	}

	/**
	 * Asks the band for history page sendDay; the 0x2f replies are handled in BroastRecevice.
	 */
	private void startSycHeartData() {
		if (HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			HomeActivity.mDevice.sendData(SendData.getHeartPlusHistory(sendDay));
		}
	}
	private void getBaseHeartValue(){
		if (HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			HomeActivity.mDevice.sendData(SendData.getBaseHeartValue());
		}
	}

	/**
	 * First step of the sync chain; the 0x42 reply leads to getBaseHeartValue, and that reply
	 * leads to startSycHeartData.
	 */
	private void getBaseInfo(){
		if (HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			HomeActivity.mDevice.sendData(SendData.getPersonalInformation());
		}
	}

	private void registerFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		receiver = new BroastRecevice();
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Routes device replies by their first byte: 0x2f for history pages, 0x6d for the resting
	 * heart rate, 0x42 for personal info.
	 */
	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE") && value != null) {
				// History packet: bytes 2-4 give the date, 5-6 the time, and 7-18 hold twelve
				// heart-rate values.
				if (value[0] == 0x2f) {
					// 0xff in byte 1 ends the sync; today is redrawn from the database.
					if (value[1] == (byte) 0xff) {
						if (!isDestroyed()) {
							sycHeartProgressDialog.dismiss();

						}
						initAdapter(DateUtil.getformatDay(new Date()));
					}else {
						// 100 in byte 1 requests the next page before this packet is parsed; once
						// sendDay is -1 the packet is dropped entirely.
						if (value[1] == 100) {
							if (sendDay == -1) {
								return;
							}
							sendDay++;
							startSycHeartData();
						}

						String date = ResolveData.getDate(value[2], value[3], value[4]);
						String time = ResolveData.getHeartTime(value[5], value[6], (byte)0);
						heartData.setAddress(deviceAddress);
						heartData.setTime(time);
						heartData.setDate(date);


						int[] heartRate=new int[12];
						for(int i=0;i<12;i++){
							heartRate[i]=ResolveData.getLowValue(value[7+i]);
						}
						heartData.setHeartRate(heartRate);
						heartData.setRateIndex("d");

						// The first record that is already stored stops the sync, on the
						// assumption that older pages are stored as well, and today's data is
						// redrawn with the records stored before it.
						if (heartRateDao.isExistData(heartData)) {
							if (!isDestroyed()) {
								sycHeartProgressDialog.dismiss();
							}
							// -1 keeps later pages of the current exchange from being requested or
							// stored.
							sendDay=-1;
							initAdapter(DateUtil.getformatDay(new Date()));
						}else {
							heartRateDao.insertHeartData(heartData);
						}
					}


				} else if (value[0] == 0x6d) {
					// Stores the band's resting rate, redraws with it and then starts the history
					// sync; on the first page sendDay is still 0.
					sharePrefenceUtils.setSpInteger("heart_baseValue", ResolveData.getLowValue(value[1]));
					initData();
					startSycHeartData();
				}else if (value[0]==0x42) {//0x42的指令回复，目的是为了获取个人信息，设定恢复心率
					// A zero age from the band falls back to 20, matching the default in onCreate.
					Age=ResolveData.getLowValue(value[2]);
					if (Age==0) {
						Age=20;
					}
					Log.i(TAG, "onReceive: age"+Age);
					getBaseHeartValue();
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}


	@Override
	public void rightOnclick() {
		showMoreDialog();

	}

	/**
	 * Handles the buttons of the resting-rate dialog and the date arrows. The dialog cases need ed
	 * and setBaseValuedialog from showMoreDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_more_cancel:
			if (!isDestroyed()) {
				setBaseValuedialog.dismiss();
			}

			break;
		case R.id.button_more_confim:
			if (!isDestroyed()) {
				setBaseValuedialog.dismiss();
			}
			if (!TextUtils.isEmpty(ed.getText().toString())) {
				// The pattern accepts digits only; an empty entry was already rejected above.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(ed.getText().toString());
				if (matcher.matches()) {
					int baseValue=Integer.valueOf(ed.getText().toString());
					// Sends the new value to the band only when a device object exists, but stores
					// it locally in either case.
					if (HomeActivity.mDevice!=null) {
						HomeActivity.mDevice.sendData(SendData.setBaseHeartValue(baseValue));
					}
					sharePrefenceUtils.setSpInteger("heart_baseValue", baseValue);
					SetBaseHeartValue = baseValue;
					tv_restHr.setText(Html.fromHtml(String.format(getResources().getString(R.string.new_string19), baseValue+"")));
					// Redraws the date on screen, since changing the resting rate changes every
					// minute's zone.
					initAdapter(nowDay);
				}

			}
			break;
		case R.id.imageView_home_left:
			changeDate(YesterDay);
			break;
		case R.id.imageView_home_right:
			changeDate(NextDay);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves nowDay one day and redraws; checkDate then updates the label and the forward arrow.
	 */
	private void changeDate(int state){
		if (state==NextDay) {
			nowDay=DateUtil.getNextDay(nowDay);
		}else {
			nowDay=DateUtil.getYesterday(nowDay);
		}
		initAdapter(nowDay);
		checkDate();
	}

	/**
	 * The forward arrow is disabled on today, so nowDay cannot pass the current day.
	 */
	private void checkDate(){
		if (nowDay.equals(DateUtil.getformatDay(new Date()))) {
			tv_date.setText(getString(R.string.home_today));
			iv_pro.setEnabled(false);
		}else {
			iv_pro.setEnabled(true);
			tv_date.setText(nowDay);
		}
	}

	/**
	 * X runs from 0 to 1470, one unit per minute; Y runs from 0 to 220 bpm. Horizontal zoom is
	 * limited to 10x.
	 */
	private void initLineChartView() {
		viewport = new Viewport(lineChartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = 220;
		viewport.left = 0;
		viewport.right = 1470;
		lineChartView.setZoomType(ZoomType.HORIZONTAL);
		lineChartView.setMaxZoom((float) 10);
		lineChartView.setViewportCalculationEnabled(false);
		lineChartView.setValueSelectionEnabled(false);
		lineChartView.setMaximumViewport(viewport);

		Viewport current_viewport = new Viewport(viewport);
		// Opens the view one hour before the first minute with readings and ends it at the last.
		// For example, start_i 480 and end_i 600 show 420..600.
		if (start_i!=0) {
			current_viewport.left =start_i-60;
		}else {
			current_viewport.left = 0;
		}
		if (end_i!=0) {
			current_viewport.right = end_i;
		}else {
			current_viewport.right = 1470;
		}
		lineChartView.setCurrentViewport(current_viewport, false);
		generateData();
	}
	private void generateData() {
		List<Column> columns = new ArrayList<Column>();// 柱子
		List<AxisValue> axisValues = new ArrayList<AxisValue>();// x轴当中的值
		List<AxisValue> axisValuesY = new ArrayList<AxisValue>();

		// Y-axis labels at 50, 100, 150 and 200.
		for (int i = 1; i < 5; i++) {
			axisValuesY.add(new AxisValue(i * 50).setLabel((i * 50 + "").toCharArray()));
		}
		// 24 hour labels. Hour h is placed at x = 60h + 30, so i = 6 gives "01:00" at 90.
		for (int i = 0; i < 144; i++) {
			if (i % 6 == 0) {
				axisValues.add(new AxisValue((i + 3) * 10).setLabel((Util.concateZero(i / 6) + ":00").toCharArray()));
			}

		}

		for (int j = 0; j < hearts.size(); j++) {
			ArrayList<ColumnValue> value_array = new ArrayList<ColumnValue>();
			ColumnValue col_value = new ColumnValue();

			// Colours each minute by its zone; a minute without readings is zone 0 with height 0.
			int heartRateStatus=GetHeartStatus(hearts.get(j));
			switch (heartRateStatus) {
			case 0:
				col_value.setColor(Color.parseColor("#8EB9F5"));
				break;
			case 1:
				col_value.setColor(Color.parseColor("#E2E03E"));
				break;
			case 2:
				col_value.setColor(Color.parseColor("#ED9249"));
				break;
			case 3:
				col_value.setColor(Color.parseColor("#53D37E"));
				break;
			case 4:
				col_value.setColor(Color.parseColor("#C4C34D"));
				break;
			case 5:
				col_value.setColor(Color.parseColor("#EC433C"));
				
				break;
			default:
				break;
			}

			// Column j is drawn at x = j, matching minute j of the day.
			col_value.setValue(hearts.get(j));
			value_array.add(col_value);
			Column col = new Column(value_array);
			columns.add(col);
		}

		data = new ColumnChartData(columns);  
		Axis axisX = new Axis(); // X轴  
		axisX.setHasLeftLines(false);
		Axis axisY = new Axis();// Y轴  
		axisY.setHasLeftLines(false);
		axisY.setHasLines(true);
		axisY.setLineColor(Color.parseColor("#999999"));
		axisY.setValues(axisValuesY);

		axisY.setTextColor(Color.parseColor("#666666"));// 字体的颜色
		axisX.setTextColor(Color.parseColor("#666666"));
		axisX.setValues(axisValues);
		axisY.setTextSize(10);
		axisX.setTextSize(12);
		data.setAxisXBottom(axisX); // x 轴在底部  
		data.setAxisYLeft(axisY);  // Y 轴设置在左边  
		lineChartView.setColumnChartData(data);
	}

	/**
	 * Sizes the five zone bars from bottomRanges[1..5]. Zone 0 is left out of the total and has no
	 * bar.
	 */
	private void setProress() {
		float total = 0;// 总量
		int progressMaximumWidth;// progressbar的最大宽度
		float progress1, progress2, progress3, progress4, progress5, progress6;// 各区间比例
		RelativeLayout.LayoutParams lp;

		// total counts minutes in zones 1..5 only.
		for (int i = 1; i < 6; i++) {
			total+=bottomRanges[i];
		}
		// A full bar is 60% of the screen width.
		progressMaximumWidth=(int) (ScreenUtils.getScreenWidth(getApplicationContext())*0.6f);

		if (total!=0) {
			// Each share is rounded to two decimals. With 10 minutes in zone 1 and 30 in zone 2,
			// the shares are 0.25 and 0.75.
			progress1 = Math.round(bottomRanges[0]/total* 100f)/100f;
			progress2 = Math.round(bottomRanges[1]/total* 100f)/100f;
			progress3 = Math.round(bottomRanges[2]/total* 100f)/100f;
			progress4 = Math.round(bottomRanges[3]/total* 100f)/100f;
			progress5 = Math.round(bottomRanges[4]/total* 100f)/100f;
			progress6 = Math.round(bottomRanges[5]/total* 100f)/100f;
			lp = (RelativeLayout.LayoutParams) progressBar2.getLayoutParams();
			// Shares under 5% are drawn at 5%, so a zone stays visible; the text still shows the
			// true minute count.
			if (progress2<0.05f) {
				lp.width = (int) (progressMaximumWidth * 0.05f);
				tv_range2.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[1]) +""));
			}else {
				lp.width = (int) (progressMaximumWidth * progress2);	
				tv_range2.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[1]) +""));
			}

			lp = (RelativeLayout.LayoutParams) progressBar3.getLayoutParams();
			if (progress3<0.05f) {
				lp.width = (int) (progressMaximumWidth * 0.05f);
				tv_range3.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[2]) +""));
			}else {
				lp.width = (int) (progressMaximumWidth * progress3);
				tv_range3.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[2]) +""));
			}

			lp = (RelativeLayout.LayoutParams) progressBar4.getLayoutParams();
			if (progress4<0.05f) {
				lp.width = (int) (progressMaximumWidth * 0.05f) ;
				tv_range4.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[3])+"" ));
			}else {
				lp.width = (int) (progressMaximumWidth * progress4);
				tv_range4.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[3])+"" ));
			}

			lp = (RelativeLayout.LayoutParams) progressBar5.getLayoutParams();
			if (progress5<0.05f) {
				lp.width = (int) (progressMaximumWidth * 0.05f) ;
				tv_range5.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[4])+"" ));
			}else {
				lp.width = (int) (progressMaximumWidth * progress5);	
				tv_range5.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[4])+"" ));
			}

			lp = (RelativeLayout.LayoutParams) progressBar6.getLayoutParams();
			if (progress6<0.05f) {
				lp.width = (int) (progressMaximumWidth * 0.05f) ;
				tv_range6.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[5]) +""));
			}else {
				lp.width = (int) (progressMaximumWidth * progress6);
				tv_range6.setText(String.format(getResources().getString(R.string.new_string20), (int)(bottomRanges[5]) +""));
			}

		}else {
			// No minutes in zones 1..5: every bar is drawn at its 5% width with a count of 0.
			lp = (RelativeLayout.LayoutParams) progressBar2.getLayoutParams();
			lp.width = (int) (progressMaximumWidth * 0.05f) ;
			tv_range2.setText(String.format(getResources().getString(R.string.new_string20), "0"));
			lp = (RelativeLayout.LayoutParams) progressBar3.getLayoutParams();
			lp.width = (int) (progressMaximumWidth * 0.05f) ;
			tv_range3.setText(String.format(getResources().getString(R.string.new_string20), "0"));
			lp = (RelativeLayout.LayoutParams) progressBar4.getLayoutParams();
			lp.width = (int) (progressMaximumWidth * 0.05f);
			tv_range4.setText(String.format(getResources().getString(R.string.new_string20), "0"));
			lp = (RelativeLayout.LayoutParams) progressBar5.getLayoutParams();
			lp.width = (int) (progressMaximumWidth * 0.05f);
			tv_range5.setText(String.format(getResources().getString(R.string.new_string20), "0"));
			lp = (RelativeLayout.LayoutParams) progressBar6.getLayoutParams();
			lp.width = (int) (progressMaximumWidth * 0.05f);
			tv_range6.setText(String.format(getResources().getString(R.string.new_string20), "0"));
		}

		evaluateScores();
	}

	private void evaluateScores(){
		// A day with no counted minutes shows the empty-state layout rl in place of ll.
		if (bottomRanges[0]==0&&bottomRanges[1]==0&&bottomRanges[2]==0&&bottomRanges[3]==0&&bottomRanges[4]==0&&bottomRanges[5]==0) {
			ll.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
		}else {
			ll.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			// Includes zone 0, so the ratio thresholds below are fractions of all minutes with
			// readings.
			int totalValidHrCount=(int)bottomRanges[0]+(int)bottomRanges[1]+(int)bottomRanges[2]+(int)bottomRanges[3]+(int)bottomRanges[4]+(int)bottomRanges[5];
			// Score by how many minutes fall into the higher heart rate zones
			if (bottomRanges[5]>=30||bottomRanges[5]>=totalValidHrCount*0.33f||bottomRanges[5]+bottomRanges[4]>=60||bottomRanges[5]+bottomRanges[4]>=totalValidHrCount*0.33f) {
				// Random is seeded with the current time, so the same day can show a different
				// score on each redraw; nextInt(9) adds 0..8, giving 60..68 here.
				mRingScoreView.setPointerDirection(2);
				Random random = new Random(Calendar.getInstance().getTimeInMillis());
				mRingScoreView.setScore(60 + random.nextInt(9));
				tv_prompt1.setText(R.string.hr_status0);
				tv_prompt2.setText(R.string.status_0);

			} else if (bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]>=90||bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]>=totalValidHrCount*0.5f) {
				// Zones 2..5 reach 90 minutes or half of all minutes: score 81..94.
				mRingScoreView.setPointerDirection(0);
				Random random = new Random(Calendar.getInstance().getTimeInMillis());
				mRingScoreView.setScore(81 + random.nextInt(14));
				tv_prompt1.setText(R.string.hr_status1);
				tv_prompt2.setText(R.string.status_1);
			} else if (bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]+bottomRanges[1]>=60||bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]+bottomRanges[1]>=totalValidHrCount*0.5f) {
				// Zones 1..5 reach 60 minutes or half. For example, a total of 200 with zones 1..5
				// at 20, 20, 30, 20, 10 fails the first two tests and lands here with a score of
				// 70..78.
				mRingScoreView.setPointerDirection(1);
				Random random = new Random(Calendar.getInstance().getTimeInMillis());
				mRingScoreView.setScore(70 + random.nextInt(9));
				tv_prompt1.setText(R.string.hr_status2);
				tv_prompt2.setText(R.string.status_2);
			} else  {
				// Mostly zone 0: score 60..68 with its own pointer and prompts.
				mRingScoreView.setPointerDirection(3);
				Random random = new Random(Calendar.getInstance().getTimeInMillis());
				mRingScoreView.setScore(60 + random.nextInt(9));
				tv_prompt1.setText(R.string.hr_status3);
				tv_prompt2.setText(R.string.status_3);
			}
		}

	}

	/**
	 * Builds a new dialog each time and points ed at its field, which the confirm branch of
	 * onClick reads.
	 */
	private void showMoreDialog() {
		setBaseValuedialog=TipsDialog.creatTipsDialog(this,R.layout.dialog_setbase_heart);
		setBaseValuedialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		setBaseValuedialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
		ed=(EditText) setBaseValuedialog.findViewById(R.id.editText_goal_more);
		setBaseValuedialog.show();

	}
}
