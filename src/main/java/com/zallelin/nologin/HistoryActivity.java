/*
 * Shows one week of step, calorie and activity-time figures or of sleep figures, with a summary
 * row and one line chart per mode inside a two-page ViewPager. onCreateView wires the views and
 * takes the week from DateUtil.getTodayWeek(0), then loads it through updateWeek; the week buttons
 * and the mode radio buttons also call updateWeek after they change dates or dataType. updateWeek
 * reads the week from the databases into static lists, asks the nested PlaceholderFragment to
 * redraw its chart from those lists, and refills the summary text. Most state, including the
 * lists, dates, checkDay and the bitmaps, sits in static fields so the nested fragment's static
 * methods and touch listener can read and change it.
 */
package com.zallelin.nologin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.adapter.MyViewPagerAdapter;
import com.zallelin.nologin.customview.HistoryTopText;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 历史数据
 * 
 */
public class HistoryActivity extends Fragment implements View.OnClickListener {
	private static final String TAG = "HistoryActivity";
	private static HashMap<String, Integer> sleepMap;
	/**
	 * Preference key under which initData reads the device address; that value keys both database
	 * queries.
	 */
	private String DEVICE_MAC = "address";
	/**
	 * Chooses what generateLineChartData plots: 0 steps, 1 calories, any other value activity time
	 * in hours.
	 */
	private static int showSportType = 0;
	/**
	 * Seven per-day sport records for dates[0]..dates[6], rebuilt by getTotalData; chart point x
	 * maps to index x-1.
	 */
	private static ArrayList<SportData> totalDatas;
	private static HistoryTopText historyTopText;
	/**
	 * Decoded in initView and attached to every chart Line the nested fragment builds.
	 */
	private static Bitmap zallelinBitmap;
	private static Bitmap activityBitmap;
	private static Bitmap sleepBitmap;
	private static ArrayList<SportData> sportViewDatas;
	/**
	 * Eight per-day sleep sums built by getSleepData; entry 7 is a holding slot and always stays
	 * zero.
	 */
	private static ArrayList<SportData> sleepViewDatas;
	/**
	 * Zero-based index of the highlighted day, set from today's position or a chart touch, and
	 * reselected whenever a chart is rebuilt.
	 */
	private static int checkDay = 0;
	/**
	 * Day strings of the shown week; dates[0]..dates[6] are the week and getSleepData also reads
	 * dates[7], so at least eight entries are needed.
	 */
	private static String[] dates;
	private SportDetailDao sportDetailDao;
	/**
	 * Mode set by changeText: 0 means sport, any other value sleep; updateWeek and updateTextView
	 * branch on it.
	 */
	private int dataType = 0;
	private static String historyCal;
	private static String historySteps;
	private static String historyH;
	private static String historyTIme;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_history, null);
		dbDao = DbDao.getDBdao(getActivity().getApplicationContext());
		sportDetailDao = new SportDetailDao(getActivity());
		spUtils = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		sleepMap = new HashMap<String, Integer>();
		// initView must run before initData, because updateWeek needs dates, the text views and
		// bt_next that initView assigns.
		initView(view);
		initData();
		return view;
	}

	private String address;
	private RelativeLayout ll_data1;
	private RelativeLayout ll_data2;
	private RelativeLayout ll_data3;
	private TextView tv_cal;
	private TextView tv_activitytime;
	private TextView tv_steps;
	private ImageView iv_history_activity;
	private ImageView iv_history_sleep;
	private DbDao dbDao;
	private MyTitleView titleView;
	private ImageView bt_next;
	private ViewPager viewPager;
	private TextView tv_deepSleep;
	private TextView tv_qianSleep;
	private TextView tv_sleep;
	private TextView tv_calCount;
	private TextView tv_stepCount;
	private SharePrefenceUtils spUtils;
	private String spName = "zallelin_userinfo";
	private MyViewPagerAdapter viewPagerAdapter;

	private void initView(View view) {
		historyTopText = (HistoryTopText) view.findViewById(R.id.historyTopText1);
		// Decoded before any chart exists, since the nested fragment's generators attach these
		// bitmaps to each line.
		zallelinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_chart_point);
		activityBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_activity_rect);
		sleepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_sleep_rect);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_historydata);

		// Each button sets the mode first, because updateWeek reads dataType to pick sport or
		// sleep data, then moves the pager to the matching page.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_history_activity:
					iv_history_activity.setVisibility(View.VISIBLE);
					iv_history_sleep.setVisibility(View.INVISIBLE);
					changeText(0);
					updateWeek();
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_history_sleep:
					iv_history_activity.setVisibility(View.INVISIBLE);
					iv_history_sleep.setVisibility(View.VISIBLE);
					changeText(1);
					updateWeek();
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});

		tv_calCount = (TextView) view.findViewById(R.id.tv_history_cal_count);
		tv_stepCount = (TextView) view.findViewById(R.id.tv_history_step_count);

		ll_data1 = (RelativeLayout) view.findViewById(R.id.ll_history_data1);
		ll_data2 = (RelativeLayout) view.findViewById(R.id.ll_history_data2);
		ll_data3 = (RelativeLayout) view.findViewById(R.id.ll_history_data3);

		iv_history_activity = (ImageView) view.findViewById(R.id.iv_history_activity);
		iv_history_sleep = (ImageView) view.findViewById(R.id.iv_history_sleep);
		// Cached as statics; changeText reuses historyCal for the sport-mode label.
		historyCal = getResources().getString(R.string.caloire);
		historySteps = getResources().getString(R.string.step);
		historyH = getResources().getString(R.string.history_hour);
		historyTIme = getResources().getString(R.string.history_time);

		// Starts empty so a chart built before any load plots seven zeros instead of reading a
		// null list.
		totalDatas = new ArrayList<SportData>();
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_history);
		Drawable drawable = getResources().getDrawable(R.drawable.menu_left_black);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			@Override
			public void leftOnclick() {
				// The sliding menu is in the hosting activity's layout, so it is looked up there
				// and not in this fragment's view.
				SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				menu.toggle();
			}
		});
		view.findViewById(R.id.button_history_prv).setOnClickListener(this);

		bt_next = (ImageView) view.findViewById(R.id.button_history_next);
		bt_next.setOnClickListener(this);

		tv_activitytime = (TextView) view.findViewById(R.id.tv_history_activitytime);
		tv_cal = (TextView) view.findViewById(R.id.tv_history_caliore);
		tv_steps = (TextView) view.findViewById(R.id.tv_history_steps);
		tv_deepSleep = (TextView) view.findViewById(R.id.tv_cal_display);
		tv_qianSleep = (TextView) view.findViewById(R.id.tv_time_display);
		tv_sleep = (TextView) view.findViewById(R.id.tv_steps_display);

		// setCheckedDay then stores today's index in checkDay, so the sport chart opens with today
		// selected.
		dates = DateUtil.getTodayWeek(0);
		String today = DateUtil.getformatDay(new Date());
		setCheckedDay(dates, today);
		historyTopText.setText(dates, today, dataType);

		// The child fragment manager is used because the pager's pages are fragments nested in
		// this one.
		viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// A swipe checks the page's radio button, whose listener loads the page's data.
				radioGroup.check(position == 0 ? R.id.rb_history_activity : R.id.rb_history_sleep);
			}

		});

	}

	/**
	 * Scans the whole week and keeps the last index equal to currentDay; when none matches,
	 * checkDay keeps its old value. If currentDay equals weekString[3], checkDay becomes 3.
	 */
	private void setCheckedDay(String[] weekString, String currentDay) {
		for (int i = 0; i < weekString.length; i++) {
			String s = weekString[i];
			if (s.equals(currentDay)) {
				checkDay = i;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initData() {
		// Read before the first load, because the queries in updateWeek are keyed by this address.
		address = spUtils.getSpString(DEVICE_MAC);
		updateWeek();
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * 获取总数据 传递到分离fargment
	 */

	private void getTotalData() {
		// A fresh list on every load so weeks never mix; one lookup per day keeps list index equal
		// to day index.
		totalDatas = new ArrayList<SportData>();
		for (int i = 0; i < 7; i++) {
			SportData sportData = sportDetailDao.findDetailData(address, dates[i]);
			totalDatas.add(sportData);
		}
	}

	private void getSleepData() {
		sleepViewDatas = new ArrayList<SportData>();
		// One range query over dates[0]..dates[7], grouped by date string, so the eighth day's
		// morning records can be credited to the seventh day.
		HashMap<String, ArrayList<SportData>> datas = dbDao.queryData(address, dates[0], dates[7]);
		// Builds eight entries in day order; entry i-1 must already be in the list when day i is
		// read, since morning records are added to it.
		for (int i = 0; i < 8; i++) {
			int deepSleep = 0;
			int lightSleep = 0;
			SportData tempData = new SportData();
			ArrayList<SportData> sleepData = datas.get(dates[i]);
			if (sleepData != null) {
				for (SportData data : sleepData) {
					// Only records of type 0 count as sleep; others are ignored.
					if (data.getType() == 0) {
						// Records from noon on count for their own day, except on dates[7], which
						// is read only for its morning records.
						if (isTodaySleep(data.getTime_bucket())) {
							// 当天睡眠
							if (i != 7) {
								deepSleep += data.getDeepSleep();
								lightSleep += data.getLightSleep();
							}
						} else {
							// 昨天的睡眠
							// 添加到前一天的数据上
							if (i != 0) {
								// Example: a record on dates[3] with a bucket before 12:00 and 120
								// deep minutes raises the deep sleep of entry 2 by 120. On
								// dates[0] there is no earlier entry, so such records are dropped.
								SportData proData = sleepViewDatas.get(i - 1);
								int deep = proData.getDeepSleep();
								int light = proData.getLightSleep();
								deep += data.getDeepSleep();
								light += data.getLightSleep();
								proData.setLightSleep(light);
								proData.setDeepSleep(deep);
							}
						}
					}
				}
			}

			// Set after the inner loop, so entry 7 stays zero: its afternoon records are skipped
			// and its morning ones go to entry 6.
			tempData.setLightSleep(lightSleep);
			tempData.setDeepSleep(deepSleep);
			sleepViewDatas.add(tempData);
		}
	}

	/**
	 * true 当天的睡眠，false 昨天的睡眠
	 */
	private boolean isTodaySleep(String timeBucket) {
		// Both times parse onto the same day, so before compares times of day;
		// DateFormat.parse(String) need not use the whole text, so only a leading hour and minute
		// decide. "23:10" gives true, "06:45" false, exactly "12:00" true.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		boolean isToday = false;
		try {
			Date time = format.parse(timeBucket);
			Date limit = format.parse("12:00");
			if (time.before(limit)) {
				// 昨天的
				isToday = false;
			} else {
				// 当天的
				isToday = true;
			}
		} catch (Exception e) {
		}
		// A parse failure leaves false, so an unreadable bucket is credited to the previous day.
		return isToday;

	}

	private void updateTextView() {
		int step = 0;
		float calorie = 0;
		int time = 0;
		int deep = 0;
		int light = 0;
		// Sport mode shows the week's step sum, but per-day averages for calories and activity
		// time.
		if (dataType == 0) {
			for (SportData data : totalDatas) {
				step += data.getSteps();
				calorie += data.getCalorie();
				time += data.getTime();
			}
			String stepS = step + "";
			DecimalFormat format = new DecimalFormat("0.0");
			// time / 7 is integer division before the hours step: 430 minutes gives 61, then 61 /
			// 60.0 = 1.0166, shown as "1.0".
			String times = format.format(time / 7 / 60.0F);
			tv_steps.setText(stepS);
			tv_cal.setText(format.format(calorie / 7.0F));
			tv_activitytime.setText(times);
		} else {
			// All eight entries are summed; entry 7 is always zero, so the totals cover the seven
			// shown days.
			for (SportData data : sleepViewDatas) {
				deep += data.getDeepSleep();
				light += data.getLightSleep();
			}
			// Minutes to hours averaged over seven days: deep 840 plus light 1260 is 2100 minutes,
			// 2100 / 60 / 7 = 5.0 hours.
			double totalSleep = ((float) (deep + light) / 60 / 7);
			double deepSleep = ((float) deep / 60 / 7);
			double lightSleep = ((float) light / 60 / 7);
			tv_steps.setText(String.format("%.1f", totalSleep));
			// Under the deep-sleep label, then under the light-sleep label.
			tv_cal.setText(String.format("%.1f", deepSleep));
			tv_activitytime.setText(String.format("%.1f", lightSleep));
		}

	}

	/**
	 * Styles characters 0-1 and 3-4 with history_style1, leaving index 2 plain; text shorter than
	 * five characters makes setSpan throw IndexOutOfBoundsException.
	 */
	private SpannableString changTextSpan(String time) {
		SpannableString spTime = getSpannableString(0, 2, time);
		spTime.setSpan(new TextAppearanceSpan(getActivity(), R.style.history_style1), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spTime;
	}

	/**
	 * Wraps text in a new SpannableString styled over [start, end), end exclusive.
	 */
	private SpannableString getSpannableString(int start, int end, String text) {
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new TextAppearanceSpan(getActivity(), R.style.history_style1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	@Override
	public void onClick(View v) {
		// Both buttons replace dates through DateUtil.getNextWeek, anchored on the last shown day
		// going forward and the first going back, then reload through updateWeek, which also
		// resets the next button.
		switch (v.getId()) {
		case R.id.button_history_next:
			// 下一周
			dates = DateUtil.getNextWeek(dates[6], 1);
			updateWeek();
			break;
		case R.id.button_history_prv:
			// 上一周
			dates = DateUtil.getNextWeek(dates[0], 0);
			updateWeek();
			break;

		default:
			break;
		}
	}

	/**
	 * Redraws the sport chart; does nothing until the chart page's view exists.
	 */
	private void changeSportView() {

		PlaceholderFragment.changeSportData();

	}

	/** 切换 运动/睡眠 的背景和文字 */
	private void changeText(int type) {
		// Stored before the labels change so the next updateWeek loads the matching data.
		dataType = type;
		if (type == 0) {

			ll_data1.setBackgroundResource(R.drawable.history_steps);
			ll_data2.setBackgroundResource(R.drawable.history_calorie);
			ll_data3.setBackgroundResource(R.drawable.history_activity_time);

			tv_calCount.setText(getString(R.string.history_cal));
			tv_stepCount.setText(getString(R.string.step));
			tv_deepSleep.setText(historyCal);
			tv_qianSleep.setText(getResources().getString(R.string.history_time));
			tv_sleep.setText(getResources().getString(R.string.total_step));
		} else {

			tv_calCount.setText(getString(R.string.history_hour));
			tv_stepCount.setText(getString(R.string.history_hour));
			ll_data1.setBackgroundResource(R.drawable.history_totalsleep);
			ll_data2.setBackgroundResource(R.drawable.history_deepsleep);
			ll_data3.setBackgroundResource(R.drawable.history_lightsleep);

			tv_deepSleep.setText(getResources().getString(R.string.Deep_Sleep));
			tv_qianSleep.setText(getResources().getString(R.string.Light_Sleep));
			tv_sleep.setText(getResources().getString(R.string.Average_sleep));
		}

	}

	/**
	 * Next is disabled while today's date is among the checked entries; the last entry is skipped,
	 * so with eight entries only dates[0]..dates[6] can disable it.
	 */
	private void checkDate() {
		bt_next.setEnabled(true);
		String now = DateUtil.getformatDay(new Date());
		for (int i = 0; i < dates.length - 1; i++) {
			if (dates[i].equals(now)) {
				bt_next.setEnabled(false);
			}
		}
	}

	/**
	 * checkDate runs first; the current mode's list is rebuilt before its chart refresh, because
	 * the chart generators read the static lists, and the text follows. Only that mode's list
	 * reloads, so the other mode's data stays on the earlier week until the mode changes.
	 */
	private void updateWeek() {
		String preDay = dates[0].substring(3);
		String lastDay = dates[6].substring(3);
		checkDate();
		if (dataType == 0) {
			getTotalData();
			PlaceholderFragment.changeSportData();
		} else {
			// 睡眠
			getSleepData();
			PlaceholderFragment.changeSleepData();
		}
		updateTextView();
		historyTopText.setText(dates, "", dataType);
	}

	/**
	 * Joins the first two "-"-separated parts with a dot, so "aa-bb-cc" becomes "aa.bb"; text with
	 * no "-" throws ArrayIndexOutOfBoundsException.
	 */
	private String getFormatWeek(String date) {
		String[] weeks = date.split("-");
		return weeks[0] + "." + weeks[1];
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/** 最高步数 */
		private static int higestStep;
		private static String[] weeks;

		/**
		 * Static so the outer fragment's static refresh calls reach the live chart; null until
		 * section 1's view is created.
		 */
		private static LineChartView lineChartView;

		private static LineChartView lineChartView2;

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels under "postion", which onCreateView reads back with the
			// same spelling.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt("postion", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.frangment_history, container, false);
			RelativeLayout layout = (RelativeLayout) view;

			weeks = getResources().getStringArray(R.array.weekarray);
			int sectionNum = getArguments().getInt("postion");
			// Section 1 builds the sport chart, section 2 the sleep chart; any other number leaves
			// the layout empty.
			switch (sectionNum) {
			case 1:
				lineChartView = new LineChartView(getActivity());
				lineChartView.setValueSelectionEnabled(true);
				lineChartView.setLineChartData(generateLineChartData());
				// X from 0 to 8 leaves a margin around points at x 1..7; y tops out 20% above the
				// highest steps, so 10000 steps gives 12000. Automatic calculation is off so this
				// range holds.
				Viewport viewport2 = new Viewport(lineChartView.getCurrentViewport());
				viewport2.left = 0;
				viewport2.right = 8;
				viewport2.bottom = 0;
				viewport2.top = higestStep + higestStep * 0.2f;
				lineChartView.setViewportCalculationEnabled(false);
				lineChartView.setMaximumViewport(viewport2);
				lineChartView.setCurrentViewport(viewport2, false);
				lineChartView.setZoomEnabled(false);
				lineChartView.setOnValueTouchListener(new ValueTouchListener());
				// Lines draw labels only for the selected point, so selecting checkDay shows that
				// day's value.
				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
				layout.addView(lineChartView);
				break;
			case 2:
				lineChartView2 = new LineChartView(getActivity());
				lineChartView2.setValueSelectionEnabled(true);
				Viewport viewport = new Viewport(lineChartView2.getCurrentViewport());
				viewport.left = 0;
				viewport.right = 8;
				viewport.bottom = 0;
				// The sleep axis is fixed at 0..28 hours instead of following the data.
				viewport.top = 28;
				lineChartView2.setViewportCalculationEnabled(false);
				lineChartView2.setMaximumViewport(viewport);
				lineChartView2.setCurrentViewport(viewport, false);
				lineChartView2.setLineChartData(generateSleepChartData());
				lineChartView2.setOnValueTouchListener(new ValueTouchListener());
				lineChartView2.setZoomEnabled(false);
				layout.addView(lineChartView2);
				break;

			default:
				break;
			}
			return view;
		}

		/** 刷新运动图表 */
		public static void changeSportData() {
			if (lineChartView != null) {
				// higestStep only grows inside generateLineChartData, so it is zeroed before the
				// new week's maximum is taken; if every day has zero steps the top stays 0.
				higestStep = 0;
				lineChartView.setLineChartData(generateLineChartData());
				Viewport viewport2 = new Viewport(lineChartView.getCurrentViewport());
				viewport2.left = 0;
				viewport2.right = 8;
				viewport2.bottom = 0;
				viewport2.top = higestStep + higestStep * 0.2f;
				lineChartView.setMaximumViewport(viewport2);
				lineChartView.setCurrentViewport(viewport2, false);
				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
				lineChartView.setLineChartData(generateLineChartData());

				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
			}

		}

		/**
		 * 睡眠
		 */
		public static void changeSleepData() {
			if (lineChartView2 != null) {
				// The axis range is fixed, so only the data and the selection are replaced.
				lineChartView2.setLineChartData(generateSleepChartData());
				lineChartView2.selectValue(new SelectedValue(0, checkDay, 0));
			}

		}

		private static LineChartData generateLineChartData() {

			int numValues = 8;

			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			DecimalFormat format = new DecimalFormat("0.0");
			// Point x runs 1..7 and reads totalDatas index x-1, so a non-empty list must hold at
			// least seven entries.
			for (int i = 1; i < numValues; ++i) {

				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				if (totalDatas != null && totalDatas.size() != 0) {
					SportData sportdatas = totalDatas.get(i - 1);
					// Step points get no label text and raise higestStep for the viewport; calorie
					// and time points get one-decimal labels.
					if (showSportType == 0) {
						if (sportdatas.getSteps() > higestStep) {
							higestStep = sportdatas.getSteps();
						}
						values.add(new PointValue(i, sportdatas.getSteps()));
					} else if (showSportType == 1) {
						values.add(new PointValue(i, sportdatas.getCalorie()).setLabel(format.format(sportdatas.getCalorie()).toCharArray()));
					} else {
						// Minutes become hours and are rounded through the formatted string: 95
						// minutes gives "1.6", and the point is plotted at 1.6.
						String time = format.format((float) sportdatas.getTime() / 60);
						values.add(new PointValue(i, Float.valueOf(time)).setLabel(time.toCharArray()));
					}
				} else {
					// With no data, seven zero points keep the chart drawable.
					values.add(new PointValue(i, 0f).setLabel(format.format(0).toCharArray()));
				}

			}

			Line line = new Line(values);
			line.setColor(Color.parseColor("#f0785d"));
			line.setCubic(true);
			line.setAreaTransparency(255);
			line.setFilled(true);
			line.setShape(ValueShape.ZALLELIN);

			line.setHasLabels(true);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasPoints(true);
			line.setStrokeWidth(1);
			line.setPointRadius(4);
			line.setZallelinBitMap(zallelinBitmap);
			line.setLaberBitmap(activityBitmap);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			LineChartData data = new LineChartData(lines);
			data.setAxisXTop(new Axis().setHasLines(true).setHasLeftLines(false).setValues(axisValues));
			// Null removes the left Y axis; only the top X axis with grid lines and empty labels
			// is drawn.
			data.setAxisYLeft(null);
			return data;

		}

		/**
		 * Minutes to hours as a float: 450 gives 7.5.
		 */
		private static float getSleepHour(int sleepTime) {
			float hour = (float) sleepTime / 60;
			return hour;
		}

		/**
		 * 生成睡眠数据集合
		 */
		public static LineChartData generateSleepChartData() {

			int numValues = 8;
			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			DecimalFormat format = new DecimalFormat("0.0");
			for (int i = 1; i < numValues; ++i) {
				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				if (sleepViewDatas != null && sleepViewDatas.size() != 0) {
					// Points come from the list only while i is below its size; with eight entries
					// days 0..6 are all used, a shorter list pads with zeros.
					if (i < sleepViewDatas.size()) {
						SportData data = sleepViewDatas.get(i - 1);
						// Total sleep in hours: 180 deep plus 270 light minutes plots at 7.5.
						float time = getSleepHour(data.getDeepSleep() + data.getLightSleep());
						values.add(new PointValue(i, time).setLabel(format.format(time).toCharArray()));
					} else {
						values.add(new PointValue(i, 0f).setLabel(format.format(0).toCharArray()));
					}
				} else {
					values.add(new PointValue(i, 0f).setLabel(format.format(0).toCharArray()));
				}
			}

			Line line = new Line(values);
			line.setHasLabels(true);
			line.setHasLabelsOnlyForSelected(true);
			line.setColor(Color.parseColor("#516dcd"));
			line.setCubic(true);
			line.setAreaTransparency(255);
			line.setFilled(true);
			line.setShape(ValueShape.ZALLELIN);
			line.setHasPoints(true);
			line.setStrokeWidth(1);
			line.setPointRadius(4);
			line.setZallelinBitMap(zallelinBitmap);
			line.setLaberBitmap(sleepBitmap);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			LineChartData data = new LineChartData(lines);
			data.setAxisXTop(new Axis().setHasLines(true).setHasLeftLines(false).setValues(axisValues));
			data.setAxisYLeft(null);
			return data;

		}

		private class ValueTouchListener implements LineChartView.LineChartOnValueTouchListener {

			@Override
			public void onValueTouched(int selectedLine, int selectedValue, PointValue value) {

				// Point x is 1-based, so x - 1 is the day index; storing it in checkDay keeps that
				// day selected when a chart is rebuilt.
				historyTopText.changeDate((int) value.getX() - 1);
				checkDay = (int) value.getX() - 1;
			}

			@Override
			public void onNothingTouched() {
			}
		}

	}

}
