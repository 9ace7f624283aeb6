package com.zallelin.nologin;

import static com.zallelin.nologin.BraceletTest.MAC;
import static com.zallelin.nologin.BraceletTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.RingScoreView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.ViewRulesTest;
import com.zallelin.nologin.db.HeartRateDao;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.Tools;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The heart-rate jobs E1-E5 through the screens with the stand-in bracelet: live measurement on Home's heart tab
 * for each model's fragment, the day's history with its zones and score, the resting value, the automatic
 * measurement; then the zone and score rules and the automatic measurement's empty-field check.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {
	StandInBracelet bracelet;
	StandInServer server;
	ActivityController<MainFragmentActivity> main;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		HomeActivity.mDevice = null;
		Tools.isChoice = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		server = new StandInServer();
		server.start(0);
		System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
		bracelet = StandInBracelet.install("J1751", MAC);
		// Live measurement: 19 starts or stops it and is echoed; 2C is answered with the reading.
		bracelet.on(0x19, f -> StandInBracelet.reply(0x19, f[1]));
		live(72, 120, 80);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("nologin.server");
	}

	void live(int bpm, int high, int low) {
		bracelet.on(0x2C, f -> StandInBracelet.reply(0x2C, bpm, high, low));
	}

	SharedPreferences sp() {
		return app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE);
	}

	/** The app after login with a bracelet of this model bound: Home shows and connects. */
	View home(String type) {
		sp().edit().putString("user_id", "7").putString("address", MAC).commit();
		Common.userInfo.setDeviceType(type);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		idle(2000);
		return main.get().homeActivity.getView();
	}

	/** Home's heart tab, with the model's fragment in it. */
	View heartTab(String type) {
		View home = home(type);
		home.findViewById(R.id.rb_heart).performClick();
		idle(500);
		return home;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String string(int id) {
		return app.getString(id);
	}

	byte[] written(int fromEnd) {
		return bracelet.written.get(bracelet.written.size() - 1 - fromEnd);
	}

	/** How many frames the app wrote with this command and first argument. */
	int frames(int command, int arg) {
		int n = 0;
		for (byte[] frame : bracelet.written) {
			n += frame[0] == command && frame[1] == arg ? 1 : 0;
		}
		return n;
	}

	/** Taps the view and returns the first frame the tap wrote and the one after it. */
	byte[][] tap(View view) {
		int sent = bracelet.written.size();
		view.performClick();
		idle(500);
		return new byte[][] { bracelet.written.get(sent), bracelet.written.get(sent + 1) };
	}

	static String today(int plusDays) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, plusDays);
		return new SimpleDateFormat("yy-MM-dd").format(day.getTime());
	}

	static int[] rates(int rate) {
		int[] rates = new int[12];
		java.util.Arrays.fill(rates, rate);
		return rates;
	}

	@Test
	public void the1632TabMeasuresLiveAndStopsOnTheTapAndOnLeaving() {
		View home = heartTab("1632");
		View start = home.findViewById(R.id.home_withoutPPG_btn_startRT);
		// 19 01 starts it; the bracelet's 19 is answered with 2C 01, and its 2C 72 shows.
		byte[][] sent = tap(start);
		assertArrayEquals(StandInBracelet.reply(0x19, 1), sent[0]);
		assertArrayEquals(StandInBracelet.reply(0x2C, 1), sent[1]);
		assertEquals("72", text(home, R.id.home_withoutPPG_tv_hrValue));
		assertEquals("72", text(home, R.id.textView_ciclebpm));
		assertEquals(string(R.string.stop_real_heart), text(home, R.id.home_withoutPPG_btn_startRT));

		start.performClick();
		idle(500);
		assertArrayEquals(StandInBracelet.reply(0x19, 0), written(0));
		assertEquals(string(R.string.start_real_heart), text(home, R.id.home_withoutPPG_btn_startRT));

		start.performClick();
		idle(500);
		main.pause().stop();
		idle(500);
		assertArrayEquals(StandInBracelet.reply(0x19, 0), written(0));
	}

	@Test
	public void the1751TabShowsLiveRateAndBloodPressureAndTheBraceletsStreamState() {
		View home = heartTab("1751");
		byte[][] sent = tap(home.findViewById(R.id.home_ppg_btn_startRT));
		assertArrayEquals(StandInBracelet.reply(0x2C, 1), sent[0]);
		assertArrayEquals(StandInBracelet.reply(0x19, 1), sent[1]);
		assertEquals("72", text(home, R.id.home_ppg_tv_hrValue));
		assertEquals("120/80", text(home, R.id.home_tv_bp));
		assertEquals(string(R.string.stop_real_heart), text(home, R.id.home_ppg_btn_startRT));

		// A reading without blood pressure keeps the last one.
		bracelet.send(0x2C, 75);
		idle(100);
		assertEquals("75", text(home, R.id.home_ppg_tv_hrValue));
		assertEquals("120/80", text(home, R.id.home_tv_bp));

		// The bracelet reports its stream off (20 00), on (20 01), and an error (55).
		bracelet.send(0x20, 0);
		idle(100);
		assertEquals(string(R.string.start_real_heart), text(home, R.id.home_ppg_btn_startRT));
		bracelet.send(0x20, 1);
		idle(100);
		assertEquals(string(R.string.stop_real_heart), text(home, R.id.home_ppg_btn_startRT));
		bracelet.send(0x55);
		idle(100);
		assertEquals(string(R.string.start_real_heart), text(home, R.id.home_ppg_btn_startRT));

		// Leaving the tab while measuring stops it and clears the values.
		bracelet.send(0x20, 1);
		idle(100);
		home.findViewById(R.id.rb_sport).performClick();
		idle(500);
		assertArrayEquals(StandInBracelet.reply(0x19, 0), written(0));
		assertEquals("--", text(home, R.id.home_ppg_tv_hrValue));
		assertEquals("--", text(home, R.id.home_tv_bp));
	}

	@Test
	public void the1770TabIsTitledHeartRateAloneAsItHasNoBloodPressure() {
		View home = heartTab("1770");
		assertEquals(string(R.string.heartRate_str1), text(home, R.id.home_ppg_tv_hrBpTitle));
		assertEquals(string(R.string.heartRate_str8), text(home, R.id.home_ppg_tv_hrBpText));
	}

	@Test
	public void theB005HomeButtonMeasuresLiveBesideTheB005Tab() {
		live(72, 0, 0);
		View home = heartTab("b005");
		assertTrue(home.findViewById(R.id.home_ppg_b005_ll_ecg).isShown());
		byte[][] sent = tap(home.findViewById(R.id.bt_b018_startheart));
		assertArrayEquals(StandInBracelet.reply(0x19, 1), sent[0]);
		assertArrayEquals(StandInBracelet.reply(0x2C, 1), sent[1]);
		assertEquals("72", text(home, R.id.textView_ciclebpm));
		assertEquals(string(R.string.stop_real_heart), text(home, R.id.bt_b018_startheart));
		bracelet.send(0x69, 75);
		idle(100);
		assertEquals("75", text(home, R.id.textView_ciclebpm));
	}

	/** Opens the day's history from the 1632 heart tab; the screen syncs with the bracelet. */
	ActivityController<HeartPlusHistoryActivity> history(View home) throws Exception {
		home.findViewById(R.id.home_withoutPPG_iv_history).performClick();
		return BraceletTest.next(main.get());
	}

	@Test
	public void historySyncsTheDaysRatesInPagesAndShowsZonesAndScore() throws Exception {
		bracelet.age = 30;
		bracelet.restingRate = 60;
		bracelet.heartPage = 4;
		// Reserve 220 - 30 - 60 = 130: 100 is zone 0, 130 zone 1, 150 zone 2, 160 zone 3, 170 zone 4, 185 zone 5.
		int[] rates = { 185, 170, 160, 150, 130, 100 };
		for (int i = 0; i < rates.length; i++) {
			bracelet.heartHistory.put(today(0) + String.format(" 10:%02d", (5 - i) * 2), rates(rates[i]));
		}
		View home = heartTab("1632");
		ActivityController<HeartPlusHistoryActivity> opened = history(home);
		View screen = opened.get().getWindow().getDecorView();
		// The wearer's age, the resting value, then page 0 and, as the bracelet says more follow, page 1.
		assertArrayEquals(new int[] { 1, 1, 1, 1 },
				new int[] { frames(0x42, 0), frames(0x6D, 0), frames(0x2F, 0), frames(0x2F, 1) });
		assertEquals(6, new HeartRateDao(app).findSomeDayHeartDataPlus(MAC, today(0)).size());
		assertEquals(60, sp().getInt("heart_baseValue", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals("Resting heart rate: 60 bpm", text(screen, R.id.heart_tv_restHR));
		int[] zones = { R.id.textView_ranzhi, R.id.textView_youyang, R.id.textView_wending, R.id.textView_wuyang,
				R.id.textView_jilie };
		for (int zone : zones) {
			assertEquals("2 min", text(screen, zone));
		}
		// The chart's window starts an hour before the first minute with a rate, 10:00.
		ColumnChartView chart = (ColumnChartView) screen.findViewById(R.id.heart_list_linechartView);
		assertEquals(601 - 60, chart.getCurrentViewport().left, 0f);
		// 4 of 12 minutes in zones 4 and 5 (a third or more): the lowest band.
		assertEquals(string(R.string.hr_status0), text(screen, R.id.heart_tv_prompt1));
		int score = ((RingScoreView) screen.findViewById(R.id.heart_ringScoreView)).getScore();
		assertTrue(score + "", score >= 60 && score <= 68);

		// Opened again, it syncs a newer record and stops at the first one it keeps: no second page.
		Map<String, int[]> kept = new LinkedHashMap<>(bracelet.heartHistory);
		bracelet.heartHistory.clear();
		bracelet.heartHistory.put(today(0) + " 11:00", rates(130));
		bracelet.heartHistory.putAll(kept);
		opened.pause().stop().destroy();
		View again = history(home).get().getWindow().getDecorView();
		assertEquals(7, new HeartRateDao(app).findSomeDayHeartDataPlus(MAC, today(0)).size());
		assertEquals(2, frames(0x2F, 0));
		assertEquals(1, frames(0x2F, 1));
		// The zones count the new record's 2 minutes at 130.
		assertEquals("4 min", text(again, R.id.textView_ranzhi));
	}

	@Test
	public void theHeartMenuOpensTheHeartScreenWhoseZoneResetLeavesRoomForEachZone() throws Exception {
		sp().edit().putString("user_id", "7").commit();
		HeartFragment heart = BraceletTest.<HeartFragment>next(LinkSyncShareTest.openMenu(R.id.button_menu_heart)).get();
		heart.findViewById(R.id.bt_titleview_right).performClick();
		HeartRangeActivity range = BraceletTest.<HeartRangeActivity>next(heart).get();
		// The five zones one wheel after another, each at the top of its wheel.
		range.findViewById(R.id.button_heart_range_reset).performClick();
		for (int zone = 0; zone < 5; zone++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			WheelView wheel = (WheelView) dialog.findViewById(R.id.wheelView1);
			wheel.setCurrentItem(wheel.getViewAdapter().getItemsCount() - 1);
			dialog.findViewById(R.id.button_wheel_confim).performClick();
		}
		View screen = range.getWindow().getDecorView();
		int[] zones = { R.id.editText_heart2_right, R.id.editText_heart3_right, R.id.editText_heart4_right,
				R.id.editText_heart5_right, R.id.editText_heart6_right };
		for (int z = 0; z < 5; z++) {
			assertEquals(216 + z + "", text(screen, zones[z]));
		}
	}

	@Test
	public void theRestingValueReachesTheBraceletAndRedrawsTheZones() throws Exception {
		bracelet.restingRate = 60;
		bracelet.heartHistory.put(today(0) + " 10:00", rates(130));
		View screen = history(heartTab("1632")).get().getWindow().getDecorView();
		assertEquals("2 min", text(screen, R.id.textView_ranzhi));

		screen.findViewById(R.id.bt_titleview_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editText_goal_more)).setText("80");
		dialog.findViewById(R.id.button_more_confim).performClick();
		idle(500);
		assertArrayEquals(StandInBracelet.reply(0x6C, 80), written(0));
		assertEquals(80, bracelet.restingRate);
		assertEquals(80, sp().getInt("heart_baseValue", 0));
		assertEquals("Resting heart rate: 80 bpm", text(screen, R.id.heart_tv_restHR));
		// 130 is now (130 - 80) / (220 - 30 - 80) = 45 % of the reserve: zone 0, no minute in zone 1.
		assertEquals("0 min", text(screen, R.id.textView_ranzhi));

		// Anything but digits is ignored.
		screen.findViewById(R.id.bt_titleview_right).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editText_goal_more)).setText("7a");
		dialog.findViewById(R.id.button_more_confim).performClick();
		idle(500);
		assertEquals(80, bracelet.restingRate);
		assertEquals(80, sp().getInt("heart_baseValue", 0));
	}

	/** A 6B A0 packet: its number and 12 samples of this rate, two minutes. */
	static int[] packet(int n, int rate) {
		int[] frame = { 0x6B, 0xA0, n, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		Arrays.fill(frame, 3, 15, rate);
		return frame;
	}

	/**
	 * The day screen of 10-second rates syncs the day before and today (6B 01, 6B 00): F0 opens a day, AA a block (its
	 * start and packet count), A0 its packets. The day before is 31 December: its first block runs past midnight and
	 * its last block is empty.
	 */
	@Test
	public void theHeartDayScreenSyncsPastAnEmptyBlockAndNewYearsMidnightAndDrawsAndScrollsTheWholeDay() {
		home("1751");
		String[] d = today(0).split("-");
		int[][][] days = {
				{ { 0x6B, 0xF0, Integer.parseInt(d[0], 16), Integer.parseInt(d[1], 16), Integer.parseInt(d[2], 16), 2 },
						{ 0x6B, 0xAA, 1, 0x02, 0, 0, 0, 0, 0, 1 }, packet(0, 80), { 0x6B, 0xAA, 2, 0x23, 0x50, 0, 0, 0, 0, 1 },
						packet(0, 60) },
				{ { 0x6B, 0xF0, 0x25, 0x12, 0x31, 2 }, { 0x6B, 0xAA, 1, 0x23, 0x58, 0, 0, 0, 0, 2 }, packet(0, 70),
						packet(1, 90), { 0x6B, 0xAA, 2, 0x23, 0x59, 0, 0, 0, 0, 0 } } };
		List<Integer> asked = new ArrayList<>();
		bracelet.on(0x6B, f -> {
			asked.add((int) f[1]);
			for (int[] frame : asked.size() < 3 ? days[f[1]] : new int[0][]) {
				bracelet.send(frame);
			}
			return null;
		});
		HeartFragment day = Robolectric.buildActivity(HeartFragment.class).setup().get();
		idle(1000);
		assertEquals(Arrays.asList(1, 0), asked);
		// The packet past midnight is New Year's Day's first, at its own start; 31 December keeps the one before.
		HeartRateDao dao = new HeartRateDao(app);
		HeartData newYear = dao.findSomeDayHeartData(MAC, "26-01-01").get("00:00:00").get(0);
		assertEquals("0", newYear.getRateIndex());
		assertEquals(90, newYear.getHeartRate()[0]);
		assertEquals(1, dao.findSomeDayHeartData(MAC, "25-12-31").get("23:58:00").size());
		// Today's 144 ten-minute points: the 13th holds 02:00, the last 23:50.
		LineChartView chart = day.findViewById(R.id.heart_list_linechartView);
		List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
		assertEquals(144, points.size());
		assertEquals(80, points.get(12).getY(), 0);
		assertEquals(60, points.get(143).getY(), 0);
		// Tapping the 02:00 entry (the list is latest first) shows eight hours from 01:50.
		((ListView) day.findViewById(R.id.listView_heart_history)).performItemClick(null, 1, 1);
		assertEquals(11, chart.getCurrentViewport().left, 0.01);
		assertEquals(11 + 143 / 3f, chart.getCurrentViewport().right, 0.01);
	}

	/** Drags the wheel until the item shows in its middle row, as a finger does. */
	static void wheelTo(WheelView wheel, int item) {
		float row = wheel.getHeight() / 5f;
		float y = wheel.getHeight() / 2f;
		ViewRulesTest.drag(wheel, 10, y, 10, y - (item - wheel.getCurrentItem()) * row);
		idle(1000);
	}

	@Test
	public void theAutomaticMeasurementIsReadFromTheBraceletAndASavedScheduleReachesIt() throws Exception {
		bracelet.autoHeartOn = 1;
		bracelet.autoHeartTimes = "07:30-21:00";
		bracelet.autoHeartDays = 0b0001010; // Mon, Wed
		home("1632").findViewById(R.id.iv_autoheart_set).performClick();
		AutoHeartSetActivity auto = BraceletTest.<AutoHeartSetActivity>next(main.get()).get();
		assertArrayEquals(StandInBracelet.reply(0x2B), written(0));
		// The bracelet says it again: the days are not counted twice.
		bracelet.send(0x2B, 1, 0x07, 0x30, 0x21, 0x00, 0b0001010);
		idle(500);
		assertTrue(((ShSwitchView) auto.findViewById(R.id.shSwitchView_autoheart)).isOn());
		assertEquals("07:30", text(auto.getWindow().getDecorView(), R.id.textView_activityalarm_start));
		assertEquals("21:00", text(auto.getWindow().getDecorView(), R.id.textView_activityalarm_end));
		assertEquals("Mon Wed ", text(auto.getWindow().getDecorView(), R.id.textView_activityalarm_period));

		auto.findViewById(R.id.textView_activityalarm_start).performClick();
		idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		wheelTo((WheelView) dialog.findViewById(R.id.activity_wheel_hour), 8);
		wheelTo((WheelView) dialog.findViewById(R.id.activity_wheel_min), 0);
		dialog.findViewById(R.id.button_activity_save).performClick();
		assertEquals("08:00", text(auto.getWindow().getDecorView(), R.id.textView_activityalarm_start));

		auto.findViewById(R.id.textView_activityalarm_period).performClick();
		idle(500);
		ListView days = (ListView) dialog.findViewById(R.id.list_activityalarm);
		days.getAdapter().getView(5, null, days).findViewById(R.id.checkBox_week_item).performClick(); // Fri
		dialog.findViewById(R.id.button_activity_save).performClick();
		assertEquals("Mon Wed Fri ", text(auto.getWindow().getDecorView(), R.id.textView_activityalarm_period));

		auto.findViewById(R.id.button_activityalarm).performClick();
		idle(500);
		assertArrayEquals(StandInBracelet.reply(0x2A, 1, 0x08, 0x00, 0x21, 0x00, 0b0101010), written(0));
		assertEquals("08:00-21:00", bracelet.autoHeartTimes);
		assertEquals(0b0101010, bracelet.autoHeartDays);
		assertEquals("08:00", sp().getString("autoheart_starttime", null));
		assertEquals("21:00", sp().getString("autoheart_enddate", null));
		assertEquals("Mon Wed Fri ", sp().getString("autoheart_period", null));
		assertTrue(sp().getBoolean("auto_enable", false));
		assertTrue(auto.isFinishing());
	}

	/** A day of records for the bracelet, each 2 minutes of one rate, as the history sync stores them. */
	void keepDay(String date, int... rates) {
		HeartRateDao dao = new HeartRateDao(app);
		for (int i = 0; i < rates.length; i++) {
			HeartData data = new HeartData();
			data.setAddress(MAC);
			data.setDate(date);
			data.setTime(String.format("09:%02d:00", i * 2));
			data.setRateIndex("d");
			data.setHeartRate(rates(rates[i]));
			dao.insertHeartData(data);
		}
	}

	@Test
	public void zonesFollowTheReserveAboveRestAndTheScoreBandFollowsTheZoneMinutes() {
		sp().edit().putString("address", MAC).putInt("heart_baseValue", 60)
				.putString("userinfo_age", (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01").commit();
		// Reserve 130: each rate is the lowest of its zone, 124 the highest of zone 0, 59 below rest.
		keepDay(today(-1), 59, 124, 125, 138, 151, 164, 177);
		keepDay(today(-2), 177, 100);
		keepDay(today(-3), 125, 100);
		keepDay(today(-4), 100);
		HeartPlusHistoryActivity history = Robolectric.buildActivity(HeartPlusHistoryActivity.class).setup().get();
		View screen = history.getWindow().getDecorView();
		// Today has no data.
		assertTrue(screen.findViewById(R.id.heart_rl).isShown());
		assertFalse(screen.findViewById(R.id.heart_ll).isShown());

		int[] zones = { R.id.textView_ranzhi, R.id.textView_youyang, R.id.textView_wending, R.id.textView_wuyang,
				R.id.textView_jilie };
		int[][] minutes = { { 2, 2, 2, 2, 2 }, { 0, 0, 0, 0, 2 }, { 2, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		int[] prompts = { R.string.hr_status1, R.string.hr_status0, R.string.hr_status2, R.string.hr_status3 };
		int[][] bands = { { 81, 94 }, { 60, 68 }, { 70, 78 }, { 60, 68 } };
		for (int day = 0; day < 4; day++) {
			screen.findViewById(R.id.imageView_home_left).performClick();
			assertEquals(today(-1 - day), text(screen, R.id.textView_home_date));
			assertTrue(screen.findViewById(R.id.heart_ll).isShown());
			for (int z = 0; z < 5; z++) {
				assertEquals("day " + day + " zone " + (z + 1), minutes[day][z] + " min", text(screen, zones[z]));
			}
			assertEquals(string(prompts[day]), text(screen, R.id.heart_tv_prompt1));
			int score = ((RingScoreView) screen.findViewById(R.id.heart_ringScoreView)).getScore();
			assertTrue(day + ": " + score, score >= bands[day][0] && score <= bands[day][1]);
		}
	}

	@Test
	public void aScheduleSavedUntouchedSendsTheDaysShownWhenTheBraceletDoesNotAnswer() throws Exception {
		sp().edit().putString("autoheart_starttime", "08:00").putString("autoheart_enddate", "20:00")
				.putString("autoheart_period", "Mon Wed ").commit();
		bracelet.on(0x2B, f -> null);
		home("1632").findViewById(R.id.iv_autoheart_set).performClick();
		BraceletTest.<AutoHeartSetActivity>next(main.get()).get().findViewById(R.id.button_activityalarm).performClick();
		idle(500);
		assertEquals(0b0001010, bracelet.autoHeartDays);
	}

	@Test
	public void theScheduleIsNeitherKeptNorSentUntilStartEndAndDaysAreFilledIn() {
		sp().edit().putString("autoheart_starttime", "08:00").putString("autoheart_enddate", "20:00").commit();
		AutoHeartSetActivity auto = Robolectric.buildActivity(AutoHeartSetActivity.class).setup().get();
		auto.findViewById(R.id.button_activityalarm).performClick();
		assertEquals(string(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
		assertFalse(auto.isFinishing());
		assertFalse(sp().contains("autoheart_period"));
		assertFalse(sp().contains("auto_enable"));
	}
}
