/*
 * Runs a three-step plan wizard whose choice, goal and date fragments share one container and are
 * switched by show and hide. The field count holds the current step, and each press of the button
 * advances it. At the date step the button text becomes Complete, and the next press finishes the
 * wizard. On finish it may send a step goal to the device, then registers a push reminder built
 * from the stored dates, weekdays and time, returns RESULT_OK and closes. A nonzero "entry" extra
 * opens directly on the date step. The choice fragment reports its selection through setType,
 * which is forwarded to the goal fragment.
 */
package com.zallelin.nologin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.fragment.SetPlanChoiceFragment;
import com.zallelin.nologin.fragment.SetPlanDateFragment;
import com.zallelin.nologin.fragment.SetPlanGoalFragment;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SetPlanActivity extends BaseActivity implements View.OnClickListener, SetPlanChoiceFragment.fragmentListener {
	private String spName="zallelin_userinfo";
	public SharePrefenceUtils spUtil;
	private FragmentManager fm;
	private SetPlanChoiceFragment choiceFragment;
	private SetPlanGoalFragment goalFragment;
	private SetPlanDateFragment dateFragment;
	public static String PLANTYPE="plantype";
	private Button bt_next;
	private int entryType;
	private ArrayList<Fragment> list;
	/**
	 * Shared-preference keys for the reminder values that setPush reads.
	 */
	private String Time="time";
	private String Period="period";
	private String StartDate="startdate";
	private String EndDate="enddate";
	private String[] weekArray;
	/** The push text's language: "cn" (as the account screens' "cn_" types) in a Chinese locale, else "en". */
	private String KEY_smstype="cn";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setplan);
		spUtil=new SharePrefenceUtils(this, spName);
		entryType=getIntent().getIntExtra("entry", 0);
		Locale locale = getResources().getConfiguration().locale;
		if (!locale.getLanguage().equals("zh")) {
			KEY_smstype="en";
		}
		initView();
	}
	/**
	 * Index of the visible step: 0 is choice, 1 is goal and 2 is date.
	 */
	private int count=0;
	private void initView() {
		MyTitleView titleView=(MyTitleView) findViewById(R.id.myTitleView_setplan);
		Drawable left_drawable=getResources().getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(left_drawable);
		weekArray=getResources().getStringArray(R.array.weekarray);
		choiceFragment= new SetPlanChoiceFragment();
		goalFragment=new SetPlanGoalFragment(); 
		dateFragment=new SetPlanDateFragment();
		fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.add(R.id.setPlanFramelayout, choiceFragment);//必须先将所有的add好
		ft.add(R.id.setPlanFramelayout, goalFragment);
		ft.add(R.id.setPlanFramelayout, dateFragment); 
		bt_next = (Button) findViewById(R.id.button_setplan);
		bt_next.setOnClickListener(this);
		// Setting count to 2 here means a single press finishes the wizard.
		if (entryType!=0) {
			startTransaction(ft,2);
			count=2;
			bt_next.setText(getResources().getString(R.string.Complete));
		}else {
			startTransaction(ft,0);
		}
	}
	
	/**
	 * Each call commits the given transaction, so callers must begin a new one each time. A type
	 * outside 0 to 2 commits without changing visibility.
	 */
	private void startTransaction(FragmentTransaction ft,int type) {
		switch (type) {
		case 0:
			ft.show(choiceFragment);//默认启动的只显示当前第一个fragment
			ft.hide(goalFragment);
			ft.hide(dateFragment);
			break;
		case 1:
			ft.show(goalFragment);
			ft.hide(choiceFragment);
			ft.hide(dateFragment);
			break;
		case 2:
			ft.show(dateFragment);
			ft.hide(choiceFragment);
			ft.hide(goalFragment);
			break;
		default:
			break;
		} 
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setplan:
			// Starting from 0, the first press shows the goal step, the second shows the date
			// step, and the third (count 3) finishes.
			count++;
			if (count==2) {
				bt_next.setText(getResources().getString(R.string.Complete));
			}
			if (count==3) {
				if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()) {
					int type=spUtil.getSpInteger(PLANTYPE);
					if (type==2) {
					  // The stored goal is an index into SportPlanActivity.steps, not a step
					  // count.
					  int goal=SportPlanActivity.steps[spUtil.getSpInteger(SetPlanGoalFragment.PLANGOAL)];
					  byte[] data=new byte[16];
					  data[0]=(byte) 0x0b;
					  // The goal is packed big-endian into bytes 1 to 3. For example, 10000 is
					  // 0x002710, which gives 0x00, 0x27 and 0x10. Bytes 4 to 14 stay zero.
					  data[1]=(byte) ((goal & 0xFF0000) >> 16);
					  data[2]=(byte) ((goal & 0x00FF00) >> 8);
					  data[3]=(byte) (goal & 0x0000FF);
					  // The CRC is computed over the buffer and stored in its last byte.
					  data[15]=SendData.getCrcValue(data);
					  HomeActivity.mDevice.sendData(data);	
					}
				}
				// The push is registered and the screen closes even when no device is connected or
				// the plan type is not 2.
				setPush();
				setResult(RESULT_OK);
			    finish();
			}else{
				FragmentTransaction ft=fm.beginTransaction();
				startTransaction(ft,count);
			}
			break;

		default:
			break;
		}
		
	}
	private void setPush() {
		String startDay = getDate(spUtil.getSpString(StartDate));
		if (startDay==null) {
			return;
		}
		String endDay=getDate(spUtil.getSpString(EndDate));
		if (endDay==null) {
			return;
		}
		String week = spUtil.getSpString(Period);
		String weekString=getWeekString(week);
		String clock = spUtil.getSpString(Time);
		if (clock==null) {
			return;
		}
		// The JPush registration ID tells the push service which installation to notify.
		String Token=JPushInterface.getRegistrationID(SetPlanActivity.this);
		NetUtils.push(startDay, endDay, weekString, clock, Token, KEY_smstype);
	}
	/**
	 * An empty week falls back to "7,1,3,5". Otherwise, each weekArray entry found as a substring
	 * of week adds its 1-based position. A comma follows every position except that of the array's
	 * last entry. For example, matches at indices 0 and 2 of a longer array give "1,3,".
	 */
	private String getWeekString(String week) {
		String weekString="";
		if (TextUtils.isEmpty(week)) {
			weekString="7,1,3,5";
		}else {
			for (int i = 0; i < weekArray.length; i++) {
				if (week.contains(weekArray[i])) {
					int s = i+1;
					if (i<weekArray.length-1) {
						weekString= weekString +s+",";
					}else {
						weekString= weekString +s;
					}
				}
			}
		}
		return weekString;
	}

	/**
	 * Normalizes a stored date to yyyy-MM-dd; returns "" for an empty input.
	 */
	private String getDate(String time) {
		String start="";
		if (!TextUtils.isEmpty(time)) {
			// The input needs at least ten characters, with the year at 0 to 3, the month at 5 to
			// 6 and the day at 8 to 9. A shorter or non-numeric string makes substring or
			// Integer.valueOf throw.
			int year=Integer.valueOf(time.substring(0, 4));
			int month=Integer.valueOf(time.substring(5, 7));
			String m="";
			// Month and day are re-padded to two digits, so 7 becomes "07".
			if (month<10) {
				 m="0"+month;
			}else {
				m=month+"";
			}
			int day=Integer.valueOf(time.substring(8,10));
			String d="";
			if (day<10) {
				d="0"+day;
			}else {
				d=day+"";
			}
			start=year+"-"+m+"-"+d;
		}
		return start;
		
	}

	/* 
	 * fragment之间调用方法
	 */
	@Override
	public void setType(int type) {
		// The choice fragment calls this through fragmentListener so that the goal fragment
		// updates its data for the selected plan type.
		updateGoal(type);
	}

	private void updateGoal(int type) {
		goalFragment.updateData(type);
	}

}
