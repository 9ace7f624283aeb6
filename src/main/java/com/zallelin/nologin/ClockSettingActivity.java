/*
 * Edits one alarm clock passed in as the serializable "clock" extra: its type through a radio
 * group, its time through a 24-hour TimePicker and its weekdays through a checkable list. Tapping
 * the title's right button builds the new time and day string, marks the clock enabled and saves
 * it through WeekDao. It then returns RESULT_OK so the caller reloads from the database. With no
 * weekday picked, it shows a message and stays open.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;

public class ClockSettingActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener{

	private TimePicker timePicker;
	private MyTitleView titleView;
	private ListView listView;
	private WeekendAdapter weekAdapter;
	private ArrayList<Integer> postions;
	private BroadcastReceiver receiver;
	private Clock clock;
	private WeekDao dao;
	private int clockId;
    RadioGroup rg_clock_setting;
	/**
	 * Type chosen in the radio group: 0 for rb_alarm_clock, 2 for rb_alarm_med and 3 for
	 * rb_alarm_water; 0 is turned into 1 on save.
	 */
	int clock_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clocksetting);
		dao = new WeekDao(this);
		clock = (Clock) getIntent().getSerializableExtra("clock");
		initView();
	}

	private void initView() {
		rg_clock_setting = (RadioGroup) findViewById(R.id.rg_clock_setting);
		rg_clock_setting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_alarm_clock:
						clock_type=0;
						break;
					case R.id.rb_alarm_med:
						clock_type=2;
						break;
					case R.id.rb_alarm_water:
						clock_type=3;
						break;
				}
			}
		});
		String day = clock.getDay();
		String time = clock.getTime();
		int type = clock.getType();
		// Stored types 0 and 1 both check the clock button; checking a button here also runs the
		// listener above, so clock_type starts from the stored type.
		if (type==0||type==1){
			rg_clock_setting.check(R.id.rb_alarm_clock);
		}else if(type==2){
			rg_clock_setting.check(R.id.rb_alarm_med);
		}else if(type==3){
			rg_clock_setting.check(R.id.rb_alarm_water);
		}
		// The time is expected as "HH:mm"; "08:30" gives hour 8 and minute 30 for the picker
		// below.
		String times[] = time.split(":");
		postions = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			// Each digit 0 to 6 found in the day string marks that row as checked, so "035" checks
			// rows 0, 3 and 5.
			if (day.contains(String.valueOf(i))) {
				postions.add(i);
			}
		}
		titleView = (MyTitleView) findViewById(R.id.myTitleView_clocksetting);
		titleView.setRightListener(this);
		timePicker = (TimePicker) findViewById(R.id.timePicker_clocksetting);
		timePicker.setCurrentHour(Integer.valueOf(times[0]));
		timePicker.setCurrentMinute(Integer.valueOf(times[1]));
		timePicker.setIs24HourView(true);
		weekAdapter = new WeekendAdapter(this, postions);
		listView = (ListView) findViewById(R.id.listView_clocksetting);
		listView.setAdapter(weekAdapter);
	}

	@Override
	public void rightOnclick() {
		// Type 0 is saved as 1, so a clock-button alarm saved here always has type 1.
		if(clock_type ==0){
			clock_type =1;
		}
		ArrayList<Integer> selected = weekAdapter.getCheckItem();
		int hour = timePicker.getCurrentHour();
		int min = timePicker.getCurrentMinute();
		String time = Tools.getPickerTime(hour, min);
		String day = "";
		// Checked rows are joined as digits in the order getCheckItem returns them, so rows 1 and
		// 4 give "14".
		for (int i = 0; i < selected.size(); i++) {
			day += String.valueOf(selected.get(i));
		}
		if(TextUtils.isEmpty(day)){
			Toast.makeText(this, getResources().getString(R.string.new_string9), Toast.LENGTH_SHORT).show();
		}else{
			clock.setDay(day);
			clock.setTime(time);
			clock.setType(clock_type);
			clock.setFlag(1);
			dao.updateClock(clock);
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
