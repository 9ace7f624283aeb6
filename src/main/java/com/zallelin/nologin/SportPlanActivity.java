/*
 * Shows progress toward the user's exercise plan, using values read from shared preferences: a
 * goal type (time, calories, steps or distance), a preset goal index or a custom override, start
 * and end dates, and a period string of weekday digits. changeGoal loads the device's detail
 * records for the plan dates from SportDetailDao. It then calls changeProgress to count plan days
 * into day, sums the chosen metric and hands the sum to changeGoalProgress, which fills three text
 * views and the progress bar. The figures are refreshed when the view is built, when the fragment
 * is hidden or shown, and after SetPlanActivity returns RESULT_OK.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportPlanActivity extends Fragment implements MyTitleView.TitleRightOnclikListener {
    private SportDetailDao sportDetailDao;
    private SportData sportData;
	private String spName="zallelin_userinfo";
	private SharePrefenceUtils spUtil;

	private String PlANMORE="planmore";
	private String StartDate="startdate";
	private String EndDate="enddate";
	private String Period="period";
	private String DEVICE_MAC="address";
	private String PLANTYPE="plantype";
	private String PLANGOAL="plangoal";
	/**
	 * Preset per-day goals for each type, indexed by the stored plan goal 0 to 2;
	 * changeGoalProgress compares times in hours and distances in kilometres.
	 */
	public static int[] times=new int[]{1,2,3};
	public static int[] cals=new int[]{300,500,800};
	public static int[] steps=new int[]{8000,10000,15000};
	public static int[] distances=new int[]{3,5,8};
	
	private Typeface typeFace;
	private MyTitleView titleView;
	private TextView tv_remind;
	private TextView tv_goal_calire;
	private TextView tv_goal_step;
	private TextView tv_goal_time;
	private TextView tv_completeTxt;
	private TextView tv_not_completeTxt;
	private TextView tv_progressTxt;
	private RoundCornerProgressBar progress_goal;
	/**
	 * Number of plan days in the date range, set by changeProgress; every per-day goal is
	 * multiplied by it. It keeps its previous value (0 at first) when no dates are stored.
	 */
	private long day;
	private String[] array;
	 /**
	  * Detail records for the plan range; stays empty, or keeps the last query result, when no
	  * device address or dates are stored.
	  */
	 private ArrayList<SportData> datas=new ArrayList<>();
	/**
	 * Per-day target for the current goal type: a preset from the arrays above, replaced by the
	 * stored custom value when that is non-zero.
	 */
	private int goalInt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_sport_plan, null);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
         sportDetailDao=new SportDetailDao(getActivity());
		initView(view);
		return view;
	}
	private void initView(View v) {
		typeFace=Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.ttf");
		sportData=new SportData();
		array=getActivity().getResources().getStringArray(R.array.weekarray);
		tv_remind=(TextView) v.findViewById(R.id.textView_plan_remind);
		tv_goal_calire=(TextView) v.findViewById(R.id.textView_goal_caloir);
		tv_goal_time=(TextView) v.findViewById(R.id.textView_goal_time);
		tv_completeTxt=(TextView) v.findViewById(R.id.textView_goal_time_2);
		tv_not_completeTxt=(TextView) v.findViewById(R.id.textView_goal_caloir_2);
		tv_progressTxt=(TextView) v.findViewById(R.id.textView_sport_plan_step2);
		progress_goal=(RoundCornerProgressBar) v.findViewById(R.id.myProgress_sport_plan_bottom);
		tv_goal_step=(TextView) v.findViewById(R.id.textView_sport_plan_step);
		setTextTypeface(tv_goal_calire);
		setTextTypeface(tv_goal_time);
		setTextTypeface(tv_goal_step);
		titleView = (MyTitleView) v.findViewById(R.id.myTitleView_sport_plan);
		titleView.setRightListener(this);
		Drawable drawable=getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			
			@Override
			public void leftOnclick() {
				// The sliding menu is looked up in the host activity's layout, so the host must
				// contain R.id.slidingmenu.
				SlidingMenu mMenu =(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				mMenu.toggle();
			}
		});
		changeGoal();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, so the figures are current whenever the fragment is switched
		// back in.
		changeGoal();
	}
	private void setTextTypeface(TextView tv) {
		tv.setTypeface(typeFace);
	}

	@Override
	public void rightOnclick() {
		//setplan
		Intent intent=new Intent(getActivity(),SetPlanActivity.class);
		startActivityForResult(intent,Tools.requestCode_setplan);
	}
	
	
	private void changeGoal() {
		String ADDRESS=spUtil.getSpString(DEVICE_MAC);
		String period = spUtil.getSpString(Period);
		String startDate = spUtil.getSpString(StartDate);
		String endDate = spUtil.getSpString(EndDate);	
		
		if(!TextUtils.isEmpty(ADDRESS)){
		if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)){
		// Stored dates are read with the year in chars 0-3, the month in 5-6 and the day in 8-9;
		// the query takes chars 2-3, 5-6 and 8-9 to build a two-digit-year form with dashes. Each
		// date string therefore needs at least ten characters.
		String start=startDate.substring(2, 4)+"-"+startDate.substring(5, 7)+"-"+startDate.substring(8, 10);
		String end=endDate.substring(2, 4)+"-"+endDate.substring(5, 7)+"-"+endDate.substring(8, 10);
		datas=sportDetailDao.findDetailData(ADDRESS, start, end);
		}
	}
		// Must run before changeGoalProgress, because it sets day, which scales every target.
		changeProgress(startDate ,endDate ,period );
		int goalType=spUtil.getSpInteger(PLANTYPE);
		// A stored 20 is treated as unset and written back as 0, so the type falls to time and the
		// goal to the first preset. The goal must be 0 to 2 to index the three-entry arrays.
		if(goalType==20){
			goalType=0;
			spUtil.setSpInteger(PLANTYPE, goalType);
		}
		int goal=spUtil.getSpInteger(PLANGOAL);
		if(goal==20){
			goal=0;
			spUtil.setSpInteger(PLANGOAL, goal);
		}
		float today=0;
		int more = spUtil.getSpInteger(PlANMORE);
		
		if(goalType==0){
			goalInt=times[goal];
			for(SportData item:datas){
				today+=item.getTime();
			}
		}else if(goalType==1){
			goalInt=cals[goal];
			for(SportData item:datas){
				today+=item.getCalorie();
			}
		}else if(goalType==2){
			goalInt=steps[goal];
			for(SportData item:datas){
				today+=item.getSteps();
			}
		}else{
			goalInt=distances[goal];
			for(SportData item:datas){
				// Dividing by 1000 puts the sum on the kilometre scale of the distances presets.
				today+=item.getDistance()/1000f;
			}
		}
		if(more!=0){
			goalInt=more;
		}
		changeGoalProgress(today,goalType);

		/*
		 *提醒
		 */
		if(!TextUtils.isEmpty(period)){
			// The reminder says whether the next day is a workout or a rest day, found by looking
			// for that weekday's digit in period; with an empty period the text is left unchanged.
			int nextDay = DateUtil.getNextDayOfWeek();
			String[] weekNum = new String[]{"0", "1", "2", "3", "4", "5", "6"};
			if(period.contains(weekNum[nextDay - 1]))//nextDay获取到的是数字1-7，所以先减1
				tv_remind.setText(getResources().getString(R.string.work_out_day));
			else
				tv_remind.setText(getResources().getString(R.string.rest_day));
		}
	}
	/**
	 * data is the total over the whole plan and goalType is the goal type. The target is goalInt*day, for
	 * example 10000 steps * 4 days = 40000; with 25000 done, 15000 remain.
	 */
	private void changeGoalProgress(float data, int goalType) {
		float result=0;
		float maxProgress=0;
		String todayFinish="",totalGoal="",remainGoal="",txt="";
		DecimalFormat format=new DecimalFormat("0.0");
		if(goalType==0){
			// Time sums are divided by 60 to give hours. For example, a goal of 2 h over 3 days
			// with 150 summed shows 2.5 done of 6, with 3.5 remaining.
			result=goalInt*day-data/60f;
			// Over-achievement shows 0 remaining instead of a negative number.
			if(result<0){
				result=0;
			}
			todayFinish=""+format.format(data/60f);
			totalGoal=format.format(data/60f)+"/"+goalInt*day;
			remainGoal=""+format.format(result);
			// The bar keeps the raw units, so its max is the hour target times 60 (360 in the
			// example), matching the raw data set as progress.
			maxProgress=goalInt*day*60;
			txt=getResources().getString(R.string.history_hour);
		}else if(goalType==1){
			result=goalInt*day-data;
			if(result<0){
				result=0;
			}
			txt="Kcal";
			todayFinish=""+format.format(data);
			totalGoal=format.format(data)+"/"+goalInt*day;
			remainGoal=""+format.format(result);
			maxProgress=goalInt*day;
		}else if(goalType==2){
			result=goalInt*day-data;
			if(result<0){
				result=0;
			}
			// Steps are shown truncated to whole numbers, e.g. 25000.7 shows as 25000.
			todayFinish=""+(int)data;
			totalGoal=(int)data+"/"+goalInt*day;
			remainGoal=""+(int)(result);
			maxProgress=goalInt*day;
			txt=getResources().getString(R.string.history_step);
		}else if(goalType==3){
			int distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");
			int saveUnit = spUtil.getSpInteger(SharePrefenceUtils.SP_SAVE_UNIT);
			
			if(distanceMode==1){
				if(saveUnit==0){
					// data itself is converted, so the bar's progress is also in miles. For
					// example, 10 becomes 6.213 against a per-day goal of 5 times 0.6213 = 3.1065.
					data=0.6213f*data;
					float goalfloat = 0.6213f*goalInt;
					result=goalfloat*day-data;
					todayFinish=""+format.format(data);
					totalGoal=format.format(data)+"/"+format.format(goalfloat*day);
					remainGoal=""+format.format(result);
					maxProgress=goalfloat*day;
				}else{
					result=goalInt*day-data;
					todayFinish=""+format.format(data);
					totalGoal=format.format(data)+"/"+format.format(goalInt*day);
					remainGoal=""+format.format(result);
					maxProgress=goalInt*day;
				}
				txt=getResources().getString(R.string.history_mile);
			}else{
				if(saveUnit==0){
					result=goalInt*day-data;
					todayFinish=""+format.format(data);
					totalGoal=format.format(data)+"/"+(goalInt*day);
					remainGoal=""+format.format(result);
					maxProgress=goalInt*day;
				}else{
					// Scales both the sum and the goal by the same factor, so the displayed values
					// and the bar stay in one unit.
					data=1.6093f*data;
					float goalfloat = 1.6093f*goalInt;
					result= goalfloat*day-data;
					todayFinish=""+format.format(data);
					totalGoal=format.format(data)+"/"+format.format(goalfloat*day);
					remainGoal=""+format.format(result);
					maxProgress=goalfloat*day;
				}
				txt="Km";
			}
		}
		// Order of the views: remaining amount, done/target, done so far, then the same unit label
		// on all three captions.
		tv_goal_calire.setText(remainGoal);
		tv_goal_step.setText(totalGoal);
		tv_goal_time.setText(todayFinish);
		tv_completeTxt.setText(txt);
		tv_not_completeTxt.setText(txt);
		tv_progressTxt.setText(txt);
		progress_goal.setMax(maxProgress);
		progress_goal.setProgress(data);
	}
	private void changeProgress(String startDate, String endDate,String period) {
		// With either date missing, day keeps its earlier value.
		if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate))
			return;
		long startmillis=getMillis(startDate);
		long endmillis=getMillis(endDate);
		long during=endmillis-startmillis;
		Calendar cal_start=Calendar.getInstance();
		cal_start.setTimeInMillis(startmillis);
		// Both ends are set to 23:59:59 on their dates, so the loop steps whole days. The end's
		// extra millisecond keeps it at or after the start on the last day, which makes the range
		// inclusive.
		cal_start.set(Calendar.HOUR_OF_DAY, 23);
		cal_start.set(Calendar.MINUTE, 59);
		cal_start.set(Calendar.SECOND, 59);
		cal_start.set(Calendar.MILLISECOND, 0);
		
		Calendar cal_end=Calendar.getInstance();
		cal_end.setTimeInMillis(endmillis);
		cal_end.set(Calendar.HOUR_OF_DAY, 23);
		cal_end.set(Calendar.MINUTE, 59);
		cal_end.set(Calendar.SECOND, 59);
		cal_end.set(Calendar.MILLISECOND, 1);
		
		// count the plan days (by day of week) between start and end
		int countDay=0;
		// For example, period "135" over a Sunday-to-Saturday week counts Monday, Wednesday and
		// Friday, giving day 3.
		while(cal_start.compareTo(cal_end)<=0){
			int week=cal_start.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK is 1 for Sunday, so week-1 maps Sunday to "0" through Saturday to "6".
			if(period.contains(""+(week-1))){
				countDay++;
			}
			cal_start.add(Calendar.DAY_OF_YEAR, 1);
		}
		day=countDay;
		long now=System.currentTimeMillis();
	
	}
	private long getMillis(String string){
		// Only year, month and date are set; the time of day stays at the current clock time,
		// which changeProgress then overwrites.
		Calendar calendar=Calendar.getInstance();
		int year=Integer.valueOf(string.substring(0, 4));
		int month=Integer.valueOf(string.substring(5, 7));
		int day=Integer.valueOf(string.substring(8, 10));
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, hence month-1.
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DATE, day);
		return calendar.getTimeInMillis();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled plan edit leaves the figures unchanged.
		if(resultCode == getActivity().RESULT_OK){
			changeGoal();
		}

	}
	@Override
	 public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Both launch paths apply the same slide transition right after starting.
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	 }
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	
}
