/*
 * Edits the device's automatic heart-rate schedule: an on/off switch, start and end times, and
 * weekdays. On open, the labels are filled from shared preferences and a request frame is sent; a
 * broadcast reply whose first byte is 43 overwrites the switch and labels through resloveValue.
 * One lazily built bottom dialog serves both time labels and the weekday list, type records which
 * one it edits, and its save only updates that label. The confirm button stores the labels, sends
 * them through SendData.setAutoHeartTime and closes the screen; postions holds the chosen weekday
 * indexes for all these paths.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.customview.ActivityStepWheel;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class AutoHeartSetActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener,OnWheelScrollListener{

	private MyRecevier receiver;
	private TextView tv_start,tv_end,tv_week,tv_laber;

	/**
	 * These are the values type takes. Only TYPE_START and TYPE_END are ever compared; saveData
	 * and showTimeDialog treat every other value, including 4, as the weekday case.
	 */
	private int TYPE_START=0,TYPE_END=1,TYPE_week=4;
	/*
	 * type区分start-0,end-1,period-4三个按钮使用同一个Listener的标记
	 * */
	private int type = 0;
	/**
	 * Created on the first showTimeDialog call and reused after that. Its cancel and save buttons
	 * get their listeners only there, so the dialog already exists whenever those onClick cases
	 * run.
	 */
	private Dialog timeDialpg;
	private LinearLayout ll_wheelView;
	private WheelView wheelView,wheelViewHour,wheelViewMin;
	private int currentItem;//设置频率显示数据
	private ArrayList<String> list;
	/*设置频率的滚轮适配器*/
	private WheelAdapter adapter;
	private ActivityStepWheel stepWheel;
	private ListView listView;
	private String[] array;
	private WeekendAdapter weekAdapter;
	/**
	 * Indexes into array of the chosen weekdays. It is rebuilt by setPeriod, saveData and
	 * resloveValue, and sendValueActivity reads it to build the day bitmask.
	 */
	private ArrayList<Integer> postions= new ArrayList<Integer>();
	private SharePrefenceUtils spUtil;
	private String StartTime="autoheart_starttime";//存储的设定开始时间的KEY值
	private String EndTime="autoheart_enddate";//对应结束时间的KEY值
	private String spName = "zallelin_userinfo"; // SP 文件名
	private String Period="autoheart_period";
	private String DEVICE_TYPE = "device_type"; // 设备型号
	private int deviceType;
	ShSwitchView shSwitchView;
	private static final String KEY_auto_enable="auto_enable";
	TextView tv_week_txt,tv_start_txt,tv_end_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoheart_set);
		registerFilter();
		initView();
	}

	private void initView(){
		tv_start_txt=(TextView)findViewById(R.id.textView1);
		tv_end_txt=(TextView)findViewById(R.id.textView2);
		tv_week_txt=(TextView)findViewById(R.id.textView7);
		shSwitchView = (ShSwitchView) findViewById(R.id.shSwitchView_autoheart);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceType=spUtil.getSpInteger(DEVICE_TYPE);
		String start = spUtil.getSpString(StartTime);
		String end = spUtil.getSpString(EndTime);
		String period = spUtil.getSpString(Period);
		boolean enable = spUtil.getSpBoolean(KEY_auto_enable);
		array=getResources().getStringArray(R.array.weekarray2);
		tv_end = (TextView) findViewById(R.id.textView_activityalarm_end);
		tv_end.setText(end);
		tv_start = (TextView) findViewById(R.id.textView_activityalarm_start);
		tv_start.setText(start);
		tv_week = (TextView) findViewById(R.id.textView_activityalarm_period);
		tv_week.setText(period);
		// The displayed days are the ones a save sends until the day list or a reply changes them.
		setPeriod();
		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		// Here the switch only enables or disables the labels. Its state reaches preferences and
		// the device only when the confirm button is pressed.
		setViewEnable(enable);
		shSwitchView.setOn(enable);
		shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				setViewEnable(isOn);
			}
		});
		findViewById(R.id.button_activityalarm).setOnClickListener(this);
		findViewById(R.id.activity_iv_off).setOnClickListener(this);
		list=new ArrayList<String>();
		// Fills "1" to "255", 255 entries, for wheelView's adapter.
		for(int i=1;i<256;i++){
			list.add(i+"");
		}
		// Sent last because the reply comes through the receiver on the main thread after onCreate
		// returns, when every label resloveValue writes already exists.
		getActivityTime();
	}
	private void setViewEnable(boolean isOn){
		tv_end.setEnabled(isOn);
		tv_start.setEnabled(isOn);
		tv_week.setEnabled(isOn);
		tv_end_txt.setEnabled(isOn);
		tv_start_txt.setEnabled(isOn);
		tv_week_txt.setEnabled(isOn);
	}
	/**
	 * Hour items are the first 24 of the 60 formatted values and minutes use all 60, so each list
	 * index equals the number it was formatted from. The start position comes from the label being
	 * edited: "07:30" gives hour 7 and minute 30, and an empty label gives 0 and 0.
	 */
	private void initWheel(){
		ArrayList<String> listHour = new ArrayList<String>();
		ArrayList<String> listMin = new ArrayList<String>();
		for(int i=0;i<60;i++){
			String data = DateUtil.getFormateTime(i);
			if(i<24){
				listHour.add(data);
			}
			listMin.add(data);
		}
		int hour=0,min=0;
		if(type==TYPE_END){
			if(!TextUtils.isEmpty(tv_end.getText().toString())){
				hour=Integer.valueOf(tv_end.getText().toString().split(":")[0]);
				min=Integer.valueOf(tv_end.getText().toString().split(":")[1]);
			}

		}else{
			if(!TextUtils.isEmpty(tv_start.getText().toString())){
				hour=Integer.valueOf(tv_start.getText().toString().split(":")[0]);
				min=Integer.valueOf(tv_start.getText().toString().split(":")[1]);
			}
		}
		// 24 and 14 are the same sizes setTextviewSize applies to the selected item and to the
		// other items.
		WheelAdapter adapter1 = new WheelAdapter(this, listHour, hour,24,14);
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



	// 请求设备当前的自动心率设置
	private void getActivityTime() {
		// A 16-byte frame with 43 in the first and last byte and zeros elsewhere; onReceive also
		// requires 43 as a reply's first byte. The frame is sent whenever mDevice exists, without
		// the isConnected check that sendValueActivity makes.
		byte[] value=new byte[16];
		value[0]=43;
		value[15]=43;
		if(HomeActivity.mDevice!=null){
			HomeActivity.mDevice.sendData(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_iv_off:
			finish();
			break;
		// Cancel and save come from the dialog's own buttons, and dismiss is skipped once the
		// activity is destroyed. Save then copies the wheel or list choice into the label only;
		// nothing is sent or stored until button_activityalarm is pressed.
		case R.id.button_activity_cancel:
			if(!isDestroyed()){
				timeDialpg.dismiss();
			}
			break;
		case R.id.button_activity_save:
			if(!isDestroyed()){
				timeDialpg.dismiss();
			}
			saveData();
			break;
		case R.id.button_activityalarm:
			setActivityAlarm();
			break;
		case R.id.textView_activityalarm_end:
			type = TYPE_END;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_period:
			type = TYPE_week;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_start:
			type = TYPE_START;
			showTimeDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so replies are handled only while this
	 * screen exists.
	 */
	private void registerFilter(){
		IntentFilter	filter=new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver=new MyRecevier();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void saveData(){

		// The hour and minute wheel indexes are used directly as values because their lists start
		// at 0. The weekday label joins the checked names, each followed by a space: indexes 1 and
		// 3 give array[1]+" "+array[3]+" ". setPeriod later matches this form with contains.
		if(type==TYPE_END){
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();

			String time = getTimeString(hour)+":"+getTimeString(min);
			tv_end.setText(time);
		}else if(type==TYPE_START){
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();

			String time = getTimeString(hour)+":"+getTimeString(min);
			tv_start.setText(time);

		}else{
			postions=weekAdapter.getCheckItem();
			String week="";
			for(Integer i:postions){
				week+=array[i]+" ";
			}
			tv_week.setText(week);
		}
	}

	/**
	 * Byte 1 equal to 1 turns the switch on. Bytes 2 to 5 fill the start hour, start minute, end
	 * hour and end minute, and byte 6 carries the weekdays. Each time byte is turned into text by
	 * ResolveData.ByteToHexString, and that text is parsed as a decimal number.
	 */
	public void resloveValue(byte[] value) {
		shSwitchView.setOn(value[1]==1);
		int startHour = Integer.valueOf(ResolveData.ByteToHexString(value[2]));
		int startMin = Integer.valueOf(ResolveData.ByteToHexString(value[3]));
		tv_start.setText(getTimeString(startHour)+":"+getTimeString(startMin));

		int stopHour = Integer.valueOf(ResolveData.ByteToHexString(value[4]));
		int stopMin = Integer.valueOf(ResolveData.ByteToHexString(value[5]));
		tv_end.setText(getTimeString(stopHour)+":"+getTimeString(stopMin));

		// Days come from the low part of byte 6; each set bit i adds day i to postions and
		// array[i] to the label, which both start empty.
		int week = ResolveData.getLowValue(value[6]);
		byte[] weeks = ResolveData.getByteArray((byte)week);
		postions = new ArrayList<Integer>();
		for(int i=0;i<weeks.length;i++){
			if(weeks[i]==1){
				postions.add(i);
			}
		}
		String weekS="";
		for(Integer i:postions){
			weekS+=array[i]+" ";
		}
		tv_week.setText(weekS);
	}

	private void setPeriod(){
		// Selected days are rebuilt from the label text, so the list opens with the current choice
		// checked; before the dialog exists there is no adapter to update.
		String period = tv_week.getText().toString();
		// An empty label leaves postions unchanged. Days are collected in array order, not in
		// label order.
		if(!TextUtils.isEmpty(period)){
			postions=new ArrayList<Integer>();
			for(int i=0;i<array.length;i++){
				if(period.contains(array[i])){
					postions.add(i);
				}
			}
			if(weekAdapter!=null){
				weekAdapter.setPostion(postions);
			}
		}

	}
	/**
	 * Pads single digits with a leading zero: 7 gives "07" and 15 gives "15".
	 */
	private String getTimeString(int time){
		String h;
		if(time<10){
			h = "0"+time;
		}else{
			h = time+"";
		}
		return h;
	}
	private void showTimeDialog(){
		if(timeDialpg==null){
			timeDialpg=new Dialog(this, R.style.dialog_animstyle);
			timeDialpg.setCanceledOnTouchOutside(false);
			timeDialpg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_activityalarm, null);
			timeDialpg.setContentView(view);
			ll_wheelView=(LinearLayout)timeDialpg.findViewById(R.id.ll_wheel);
			wheelView = (WheelView)timeDialpg.findViewById(R.id.wheelView_jiange);
			stepWheel= (ActivityStepWheel)timeDialpg.findViewById(R.id.activityStepWheel1);
			listView = (ListView) timeDialpg.findViewById(R.id.list_activityalarm);
			tv_laber = (TextView) timeDialpg.findViewById(R.id.tv_label);
			Window w = timeDialpg.getWindow();
			w.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = ScreenUtils.getScreenWidth(this);
			lp.height = ScreenUtils.dip2px(this, 300.0F);
			wheelViewHour = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_hour);//时
			wheelViewMin = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_min);//分
		}
		// A new WeekendAdapter is made from postions on each open. setPeriod then rebuilds the
		// checked days from the weekday label, so when the label has text the list opens matching
		// it.
		weekAdapter=new WeekendAdapter(this, postions);
		listView.setAdapter(weekAdapter);
		setPeriod();
		wheelView.addChangingListener(this);
		wheelView.addScrollingListener(this);
		adapter=new WheelAdapter(this, list, currentItem,24,14);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItem);
		// Time mode shows only the hour and minute wheels, and weekday mode shows only the list.
		// wheelView, stepWheel and tv_laber are hidden in both modes.
		if(type==TYPE_END||type==TYPE_START){
			initWheel();
			ll_wheelView.setVisibility(View.VISIBLE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			ll_wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		timeDialpg.findViewById(R.id.button_activity_cancel).setOnClickListener(this);
		timeDialpg.findViewById(R.id.button_activity_save).setOnClickListener(this);
		timeDialpg.show();
	}

	/**
	 * All three labels must have text; otherwise only a toast is shown. The screen closes after
	 * storing the values even when no connected device receives the frame.
	 */
	private void setActivityAlarm() {
		String startTime = tv_start.getText().toString();
		String endTime = tv_end.getText().toString();
		String week = tv_week.getText().toString();
		if(!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)
				&&!TextUtils.isEmpty(week)){
			spUtil.setSpString(EndTime, endTime);
			spUtil.setSpString(StartTime, startTime);
			spUtil.setSpBoolean(KEY_auto_enable, shSwitchView.isOn());
			spUtil.setSpString(Period, week);
			sendValueActivity();
			finish();
		}else{
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
		}
	}

	private void sendValueActivity(){
		// The slots hold, in order: switch state, start hour and minute, end hour and minute, and
		// the weekday mask. The times are split out of the "HH:mm" labels.
		int[] alarm = new int[6];
		alarm[0] = (shSwitchView.isOn())?1:0;
		alarm[1] = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
		alarm[2] = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
		alarm[3] = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
		alarm[4] = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
		// 选中的星期按位组合
		int week=0;
		// Each index i adds 2^i, so days 0 and 2 give 1 + 4 = 5. The compound += narrows
		// Math.pow's double back to int.
		for(Integer i:postions){
			week+=Math.pow(2, i);
		}
		alarm[5] = week;

		if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.sendData(SendData.setAutoHeartTime(alarm));
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}
	/**
	 * Both wheel callbacks restyle the wheel that moved. The item whose text equals the current
	 * item's text becomes 24 sp in #fa5528, and every other item becomes 14 sp in #a6a6a6.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		WheelAdapter adapter=(WheelAdapter) wheel.getViewAdapter();
		String curriteItemText = (String)adapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(curriteItemText, adapter);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter adapter=(WheelAdapter) wheel.getViewAdapter();
		String curriteItemText = (String)adapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(curriteItemText, adapter);
	};
	/**
	 * 选中的孩子设置大字体和颜色
	 * @param curriteItemText
	 * @param adapter
	 */
	private void setTextviewSize(String curriteItemText,WheelAdapter adapter) {
		// Only the views returned by the adapter's getTestViews are restyled, and they are matched
		// by text rather than by position.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.parseColor("#a6a6a6"));
				textvew.setTextSize(14);
			}
		}
	}

	class MyRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Frames whose first byte is not 43 are ignored, so other data sent under the same
			// action does not touch this screen.
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(value[0]==43){
					resloveValue(value);
				}
			}
		}

	}
}
