/*
 * Lets the user edit an activity reminder (start and end time, reminder interval, step target and
 * repeat days) and sends it to the device. Values live in TextViews, filled first from shared
 * preferences and then overwritten by the device's reply to a query sent at startup; a broadcast
 * receiver passes those replies to resloveValue. Each field click sets type and opens one shared
 * bottom dialog whose visible picker depends on type, and its save button copies the picker value
 * back into the matching TextView. The main button checks the TextViews, stores them in
 * preferences, packs them into an int array and sends it.
 */
package com.zallelin.nologin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.customview.ActivityStepWheel;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class ActivityTimeAlarmActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleLeftOnclikListener, OnWheelChangedListener,
		OnWheelScrollListener {
	private TextView tv_start, tv_end,tv_step, tv_time, tv_week,tv_laber;;
	private ListView listView;
	private Dialog timeDialpg;
	private WheelView wheelViewHour, wheelViewMin,wheelView;
	private ActivityStepWheel stepWheel;
	private LinearLayout ll_wheelView;
	// 提醒间隔选中的条目
	private int currentItem;
	// 区分开始还是结束的类型
	private int TYPE_START = 0, TYPE_END = 1,TYPE_STEP=2,TYPE_jiange=3,TYPE_week=4;
	/**
	 * Set by onClick before the dialog opens; showTimeDialog and saveData both branch on it, so it
	 * must not change between opening and saving.
	 */
	private int type = TYPE_START;
	// 活动开始时间
	private String StartTime = "activity_starttime";
	// 活动结束时间
	private String EndTime = "activity_enddate";
	// 活动提醒间隔
	private String Time = "activity_time";
	// 提醒活动目标不设置默认值为 100
	private String Step = "activity_step";
	private String spName = "zallelin_userinfo";
	// 重复周期列表
	private String Period = "activity_period";
	private SharePrefenceUtils spUtil;
	private String DEVICE_TYPE = "device_type";
	private int deviceType;
	private WeekendAdapter weekAdapter;
	private WheelAdapter adapter;
	private MyRecevier receiver;
	/**
	 * Zero-based indexes into array of the selected repeat days; rebuilt from the period text, the
	 * day list or a device reply, and turned into the day bitmask on send.
	 */
	private ArrayList<Integer> postions = new ArrayList<Integer>();
	/**
	 * Interval choices "1" to "255" as strings, so index i holds i + 1.
	 */
	private ArrayList<String> list;
	private String[] array;
	private View stepView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitytime);
		// Registered before initView sends the query so the reply is caught; onDestroy unregisters
		// it.
		registerFilter();
		initView();
	}

	private void initView() {
		stepView = findViewById(R.id.view_step_activity);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		String start = spUtil.getSpString(StartTime);
		String end = spUtil.getSpString(EndTime);
		String time = spUtil.getSpString(Time);
		String period = spUtil.getSpString(Period);
		
		String step=spUtil.getSpString(Step);
		array = getResources().getStringArray(R.array.weekarray2);
		tv_end = (TextView) findViewById(R.id.textView_activityalarm_end);
		tv_start = (TextView) findViewById(R.id.textView_activityalarm_start);
		// With no saved start time the defaults are shown.
		if (TextUtils.isEmpty(start)) {
			tv_start.setText("09:00");
		} else {
			tv_start.setText(start);
		}
		if (TextUtils.isEmpty(start)) {
			tv_end.setText("21:00");
		} else {
			tv_end.setText(end);
		}
		tv_step=(TextView) findViewById(R.id.textView_activityalarm_step);
		tv_step.setText(step);
		LinearLayout layout=(LinearLayout)findViewById(R.id.ll_step_activity);
		tv_time = (TextView) findViewById(R.id.textView_activityalarm_remind);
		if (TextUtils.isEmpty(start)) {
			tv_time.setText("30");
		} else {
			tv_time.setText(time);
		}
		tv_week = (TextView) findViewById(R.id.textView_activityalarm_period);
		if (TextUtils.isEmpty(period)) {
			period = "";
			// No saved period means every day in array, each followed by a space.
			for (int i = 0; i < array.length; i++) {
				period += array[i] + " ";
			}
		}
		tv_week.setText(period);
		// The displayed days are the ones a save sends until the day list or a reply changes them.
		setPeriod();
		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_step.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		findViewById(R.id.button_activityalarm).setOnClickListener(this);
		findViewById(R.id.activity_iv_off).setOnClickListener(this);
		list=new ArrayList<String>();
		// Builds "1".."255", so currentItem is the shown interval minus one; e.g. "30" gives 29,
		// and text not in the list gives -1.
		for(int i=1;i<256;i++){
			list.add(i+"");
		}
		currentItem=list.indexOf(tv_time.getText().toString());
    	// The reply arrives later through MyRecevier and replaces the values shown from
    	// preferences.
    	getActivityTime();
	}
	// 更改活动时间
	private void initWheel() {
		ArrayList<String> listHour = new ArrayList<String>();
		ArrayList<String> listMin = new ArrayList<String>();
		// One loop fills both lists, indexes 0 to 23 for hours and 0 to 59 for minutes, so a
		// wheel's item index equals its hour or minute, which saveData relies on.
		for (int i = 0; i < 60; i++) {
			String data = DateUtil.getFormateTime(i);
			if (i < 24) {
				listHour.add(data);
			}
			listMin.add(data);
		}
		int hour = 0;
		int min = 0;
		// The wheels open at the time already shown for the field being edited; e.g. "21:05" gives
		// hour 21 and minute 5, and empty text leaves 00:00.
		if (type == TYPE_END) {
			if (!TextUtils.isEmpty(tv_end.getText().toString())) {
				hour = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
				min = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
			}
		} else {
			if (!TextUtils.isEmpty(tv_start.getText().toString())) {
				hour = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
				min = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
			}
		}
		WheelAdapter adapter1 = new WheelAdapter(this, listHour, hour, 24, 14);
		WheelAdapter adapter2 = new WheelAdapter(this, listMin, min, 24, 14);
		wheelViewHour.setViewAdapter(adapter1);
		wheelViewHour.addChangingListener(this);
		wheelViewHour.addScrollingListener(this);
		wheelViewHour.setCurrentItem(hour);
		wheelViewMin.setViewAdapter(adapter2);
		wheelViewMin.addChangingListener(this);
		wheelViewMin.addScrollingListener(this);
		wheelViewMin.setCurrentItem(min);


	}
	private void getActivityTime(){
       // A 16-byte query with 38 in the first and last bytes and zeros between; the receiver
       // accepts replies whose first byte is 38. It is sent whenever a device object exists, with
       // no connection check.
       byte[] value=new byte[16];
       value[0]=38;
       value[15]=38;
       if(HomeActivity.mDevice != null)
   	   HomeActivity.mDevice.sendData(value);
	}

	@Override
	public void onClick(View v) {
		// The dialog's save and cancel buttons also land here, next to the field clicks that pick
		// type.
		switch (v.getId()) {
		case R.id.textView_activityalarm_remind:
			type=TYPE_jiange;
			showTimeDialog();
			break;
			//调出目标提醒的dialog
		case R.id.textView_activityalarm_step:
			type=TYPE_STEP;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_start:
			type = TYPE_START;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_end:
			type = TYPE_END;
			showTimeDialog();
			break;
			//点击出现周几list
		case R.id.textView_activityalarm_period:
			type=TYPE_week;
			showTimeDialog();
			break;
		case R.id.button_activity_save:
			// The dialog is dismissed first; saveData still reads its picker views afterwards.
			if (!isDestroyed()) {
				timeDialpg.dismiss();
			}
			saveData();
			break;
		case R.id.button_activity_cancel:
			if (!isDestroyed()) {
				timeDialpg.dismiss();
			}
			break;
		case R.id.activity_iv_off:
			finish();
			break;
		case R.id.button_activityalarm:
			setActivityAlarm();
			break;
		default:
			break;
		}

	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new MyRecevier();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	//保存wheel的data
	private void saveData() {
		// Writes the picker value for type back into its TextView; nothing is sent until the main
		// button is pressed.
		if (type == TYPE_END) {
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();
			String time = getTimeString(hour) + ":" + getTimeString(min);
			tv_end.setText(time);
		} else
        		if (type == TYPE_START) {
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();
			String time = getTimeString(hour) + ":" + getTimeString(min);
			tv_start.setText(time);
		}else
			if(type == TYPE_STEP){
				String step=stepWheel.getStep();
				// Steps above 65525 are clamped with a toast; e.g. 70000 is shown as 65525.
				if(Integer.valueOf(step)>65525){
					step="65525";
					Toast.makeText(this, "最大设置为65525", Toast.LENGTH_SHORT).show();
				}
				tv_step.setText(step);
			}else
				if(type == TYPE_jiange){
					currentItem=wheelView.getCurrentItem();
					tv_time.setText(list.get(currentItem));
				}else{
			// The text is each checked day name plus a space, in the order the adapter returns.
			postions = weekAdapter.getCheckItem();
			String week = "";
			for (Integer i : postions) {
				week += array[i] + " ";
			}
			tv_week.setText(week);
		}

	}
	public void resloveValue(byte[] value){
		// Each time byte is turned to text by ResolveData.ByteToHexString and that text is parsed
		// as a base-10 number.
		int startHour=Integer.valueOf(ResolveData.ByteToHexString(value[1]));
		int startMin=Integer.valueOf(ResolveData.ByteToHexString(value[2]));
		tv_start.setText(getTimeString(startHour)+":"+getTimeString(startMin));
		int stopHour=Integer.valueOf(ResolveData.ByteToHexString(value[3]));
		int stopMin=Integer.valueOf(ResolveData.ByteToHexString(value[4]));
		tv_end.setText(getTimeString(stopHour)+":"+getTimeString(stopMin));
		int week=ResolveData.getLowValue(value[5]);
		byte[] weeks=ResolveData.getByteArray((byte)week);
		postions=new ArrayList<Integer>();
		// Each index i whose element in weeks is 1 becomes a selected day.
		for(int i=0;i<weeks.length;i++){
			if(weeks[i] == 1){
				postions.add(Integer.valueOf(i));
			}
		}
		String weekS="";
		for(Integer i:postions){
			// Only the shown name is clamped to the last day; postions keeps the raw index.
			i=i >= array.length ? array.length-1 : i;
			weekS+=array[i]+" ";
		}
		tv_week.setText(weekS);
		//设置提醒间隔；
		int min=ResolveData.getLowValue(value[6]);
		tv_time.setText(min+"");
		// Keeps the interval wheel's opening item in step with the reply.
		currentItem=list.indexOf(min+"");
		// The step target is the sum of the low value of byte 7 and the high value of byte 8.
		int setp=ResolveData.getLowValue(value[7])+ResolveData.getHighValue(value[8]);
		tv_step.setText(setp+"");
	}
	/**
	 * Rebuilds postions from the displayed period text by checking which day names it contains.
	 * Empty text leaves postions and the adapter unchanged; before the dialog exists there is no
	 * adapter to update.
	 */
	private void setPeriod() {
		String period = tv_week.getText().toString();
		if (!TextUtils.isEmpty(period)) {
			postions = new ArrayList<Integer>();
			for (int i = 0; i < array.length; i++) {
				if (period.contains(array[i])) {
					postions.add(i);
				}
			}
			if (weekAdapter != null) {
				weekAdapter.setPostion(postions);
			}
		}
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private String getTimeString(int time) {
		String h;
		if (time < 10) {
			h = "0" + time;
		} else {
			h = time + "";
		}
		return h;
	}

	private void showTimeDialog() {
		// The dialog and its views are built once and reused; later calls only refresh adapters
		// and visibility.
		if (timeDialpg == null) {
			timeDialpg = new Dialog(this, R.style.dialog_animstyle);
			timeDialpg.setCanceledOnTouchOutside(false);
			timeDialpg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_activityalarm, null);
			timeDialpg.setContentView(view);
			ll_wheelView = (LinearLayout) timeDialpg
					.findViewById(R.id.ll_wheel);
			wheelView=(WheelView)timeDialpg.findViewById(R.id.wheelView_jiange);
			stepWheel=(ActivityStepWheel)timeDialpg.findViewById(R.id.activityStepWheel1);
			listView = (ListView) timeDialpg
					.findViewById(R.id.list_activityalarm);
			tv_laber = (TextView) timeDialpg
					.findViewById(R.id.tv_label);
			Window w = timeDialpg.getWindow();
			w.setGravity(Gravity.BOTTOM);
			w.getAttributes().width = ScreenUtils.getScreenWidth(this);
			// Shown as a bottom sheet, full screen width and 300 dp tall.
			w.getAttributes().height = ScreenUtils.dip2px(this, 300);
			wheelViewHour = (WheelView) timeDialpg
					.findViewById(R.id.activity_wheel_hour);
			wheelViewMin = (WheelView) timeDialpg
					.findViewById(R.id.activity_wheel_min);
		}
		// A new day adapter on each open, then setPeriod resets its checks from the shown period
		// text.
		weekAdapter = new WeekendAdapter(this, postions);
		listView.setAdapter(weekAdapter);
		setPeriod();
		wheelView.addChangingListener(this);
		wheelView.addScrollingListener(this);
		// The interval wheel opens on currentItem, the index of the shown interval.
		adapter=new WheelAdapter(this, list, currentItem, 24, 14);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItem);
		String step=tv_step.getText().toString();
		//将tv_step中的步数填入stepWheel
		if(step != null)
		stepWheel.setStep(step);
		// One picker is left visible per type: step wheel, hour and minute wheels, interval wheel
		// with its label, or the day list.
		if(type == TYPE_STEP){
			stepWheel.setVisibility(View.VISIBLE);
			ll_wheelView.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else
		if (type == TYPE_END|| type == TYPE_START) {
			initWheel();
			ll_wheelView.setVisibility(View.VISIBLE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			if(type == TYPE_jiange){
				ll_wheelView.setVisibility(View.GONE);
				stepWheel.setVisibility(View.GONE);
				tv_laber.setVisibility(View.VISIBLE);
				wheelView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				ll_wheelView.setVisibility(View.GONE);
				tv_laber.setVisibility(View.GONE);
				stepWheel.setVisibility(View.GONE);
				wheelView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		timeDialpg.findViewById(R.id.button_activity_cancel).setOnClickListener(
				this);
		timeDialpg.findViewById(R.id.button_activity_save).setOnClickListener(
				this);
		timeDialpg.show();

	}

	//添加活动提醒方法（将所有的数据加入数组，用下面的方法进行发送）
	private void setActivityAlarm() {
		String startTime = tv_start.getText().toString();
		String endTime = tv_end.getText().toString();
		String step=tv_step.getText().toString();
		String time = tv_time.getText().toString();
		String week = tv_week.getText().toString();
		// Start, end and interval are required; the step field is checked separately below.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)
				|| TextUtils.isEmpty(time)) {
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT)
					.show();
		} else {
			// An empty step is refused for the B018 device type and otherwise defaults to 100.
			if(TextUtils.isEmpty(step)) {
				if (deviceType == DeviceConstant.DEVICE_B018) {
					Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
					return;
				} else {
					step = 100 + "";
				}
			}
			// Preferences are written before sending, so the next open shows these values even
			// when no device is connected.
			spUtil.setSpString(EndTime, endTime);
			spUtil.setSpString(StartTime, startTime);
			spUtil.setSpString(Step, step);
			spUtil.setSpString(Time, time);
			spUtil.setSpString(Period, week);
			sendValueActivity();
			finish();
		}
	}
	private void sendValueActivity() {
		int[] alarm = new int[7];
		// Order expected by SendData.setActivityAlarm here: start hour, start minute, end hour,
		// end minute, day bitmask, interval, step.
		alarm[0]= Integer.valueOf(tv_start.getText().toString().split(":")[0]);
		alarm[1]= Integer.valueOf(tv_start.getText().toString().split(":")[1]);
		alarm[2]= Integer.valueOf(tv_end.getText().toString().split(":")[0]);
		alarm[3]= Integer.valueOf(tv_end.getText().toString().split(":")[1]);
		int week=0;
		// Each selected day sets bit i; e.g. days 0 and 2 give 1 + 4 = 5.
		for(Integer i:postions){
			week+=Math.pow(2.0,i);
		}

		alarm[4]=week;
		alarm[5]=Integer.valueOf(tv_time.getText().toString());

		int step;
		if(TextUtils.isEmpty(tv_step.getText().toString())){
			 step=100;
		}else{
			step=Integer.valueOf(tv_step.getText().toString());
		}
		alarm[6]=step;
		// Sent only while the device reports a connection; otherwise only the preferences change.
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.sendData(SendData.setActivityAlarm(alarm));
		}
	}

	@Override
	public void leftOnclick() {

		finish();
	}
	@Override
	public void onScrollingStarted(WheelView wheel) {


	}
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Both wheel callbacks restyle the visible items around the wheel's current item.
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);


	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);



	}
	/**
	 * Views whose text equals the current item are drawn at size 24 in the highlight colour; all
	 * other views from the adapter get size 14 in grey.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(android.graphics.Color.parseColor("#a6a6a6"));
				textvew.setTextSize(14);
			}
		}

	}
	/**
	 * Registered in registerFilter; as a receiver registered without a handler, onReceive runs on
	 * the main thread, so it can touch the views directly.
	 */
	class MyRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] value=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// resloveValue reads indexes 1 to 8, hence the length check; the first byte must
				// match the 38 marker used by the query.
				if(value != null && value.length > 8 && value[0] == 38){
					resloveValue(value);
				}

			}
		}

	}
}
