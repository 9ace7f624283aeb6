package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.EcgHomeFrangment;
import com.zallelin.nologin.fragment.Frangmentb018;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The home jobs C1-C5 from the app's start, with the stand-in bracelet holding today and the two days
 * before: each day's totals, two step slots at 08:00 and 08:15, and sleep from 00:00 to 06:00 (deep until
 * 02:00) and, before today, from 22:00 on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The address the bracelet is installed under and that every stored record is filed by; setUp
	 * deletes its rows before each test.
	 */
	static final String MAC = "AA:BB:CC:DD:EE:10";
	StandInBracelet bracelet;
	StandInServer server;
	MainFragmentActivity main;
	View home;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// These statics outlive a test, so clearing them keeps one test's device and choice from
		// carrying into the next.
		HomeActivity.mDevice = null;
		Tools.isChoice = false;
		server = new StandInServer();
		// Port 0 lets the server take any free port, read back with getPort for the property
		// below, which tearDown clears.
		server.start(0);
		System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
		bracelet = StandInBracelet.install("J1751", MAC);
		// DbDao keeps one database for the whole run.
		DbDao.getDBdao(app).deleteData(MAC);
		// Values grow with d so each day can be told apart; day 1, for example, has 5321 steps,
		// 70100 calories, distance 612 and 96 minutes.
		for (int d = 0; d < 3; d++) {
			StandInBracelet.Day day = new StandInBracelet.Day();
			day.steps = 4321 + 1000 * d;
			day.calories = 70000 + 100 * d;
			day.distance = 512 + 100 * d;
			day.minutes = 95 + d;
			// With 15-minute slots, slot 32 is 08:00 and slot 33 is 08:15, as syncStores...
			// checks.
			day.slotSteps[32] = 600 + d;
			day.slotCalories[32] = 45;
			day.slotDistance[32] = 50;
			day.slotSteps[33] = 300;
			// Slots 0 to 23 span 00:00 to 06:00; eight motion values of 5 sum to 40, below 60 and
			// so deep, for the first 8 slots (to 02:00), and eight of 10 sum to 80, light, after.
			for (int i = 0; i < 24; i++) {
				day.sleep[i] = motion(i < 8 ? 5 : 10);
			}
			// Slots 88 to 95 are 22:00 to midnight, light; the d > 0 test in the loop condition
			// skips them entirely for today.
			for (int i = 88; i < 96 && d > 0; i++) {
				day.sleep[i] = motion(10);
			}
			bracelet.days.put(d, day);
		}
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("nologin.server");
	}

	static int[] motion(int each) {
		int[] values = new int[8];
		Arrays.fill(values, each);
		return values;
	}

	/** After login, with the bracelet bound: Home shows, connects and syncs. */
	void start() {
		// A stored user id and address make the app start as logged in with this bracelet bound;
		// the device type picks the home fragment.
		app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE).edit().putString("user_id", "7")
				.putString("address", MAC).putString("device_name", "J1751").commit();
		Common.userInfo.setDeviceType("1751");
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The 3000 ms idle lets Home connect and finish the sync before any test reads the screen.
		BraceletTest.idle(3000);
		home = main.homeActivity.getView();
	}

	/** The app after login with a bracelet of this kind bound (4 J087, 5 B018, 2 B005 with ECG). */
	void bind(int type) {
		// device_type picks the home fragment; zallelin_phone starts off, and the gone-homes test
		// turns it on after teardown.
		app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE).edit().putString("user_id", "7")
				.putString("address", MAC).putInt("device_type", type).putBoolean("zallelin_phone", false).commit();
	}

	static SportData record(String time, int type, int light, int deep) {
		SportData record = new SportData();
		record.setAddress(MAC);
		record.setDate(date(0));
		record.setTime_bucket(time);
		record.setType(type);
		record.setLightSleep(light);
		record.setDeepSleep(deep);
		return record;
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared by that
	 * exact fragment class.
	 */
	static Object field(Object home, String name) throws Exception {
		Field field = home.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(home);
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	void click(int id) {
		home.findViewById(id).performClick();
		BraceletTest.idle(500);
	}

	/**
	 * Subtracts whole 86,400,000 ms days from now.
	 */
	static String date(int back) {
		return DateUtil.getformatDay(new Date(System.currentTimeMillis() - back * 86400000L));
	}

	/** The sport tab shows the totals the bracelet gave for the day so many days back. */
	void showsDay(int back) {
		StandInBracelet.Day day = bracelet.days.get(back);
		// Earlier days show their date with its first three characters dropped. Calories are in
		// hundredths (70000 shows 700.0), distance is in tens of metres shown in km (512 shows
		// 5.12), 95 minutes shows 01:35 and the goal is steps / 100 (4321 shows 43).
		assertEquals(back == 0 ? app.getString(R.string.home_today) : date(back).substring(3), text(R.id.textView_home_date));
		assertEquals("" + day.steps, text(R.id.textView_j055_steps));
		assertEquals("" + day.steps, text(R.id.textView_cicleCenter));
		assertEquals("" + day.calories / 100f, text(R.id.textView_j055_calorie));
		assertEquals("" + day.distance * 10 / 1000f, text(R.id.textView_j055_distance));
		assertEquals(app.getString(R.string.history_km), text(R.id.textview_j055_distanceUnit));
		assertEquals(String.format("%02d:%02d", day.minutes / 60, day.minutes % 60), text(R.id.textView_j055_time));
		assertEquals("" + day.steps / 100, text(R.id.textView_j055_goal));
	}

	/**
	 * Null when no slot has that time, which would make the caller's next getter fail.
	 */
	SportData slot(List<SportData> slots, String time) {
		for (SportData slot : slots) {
			if (slot.getTime_bucket().equals(time)) {
				return slot;
			}
		}
		return null;
	}

	/**
	 * Scans only frames written from index from; the first 43 frame's argument is how many days
	 * back the app asked from, or -1 if it wrote none.
	 */
	int firstDayAsked(int from) {
		for (byte[] frame : bracelet.written.subList(from, bracelet.written.size())) {
			if (frame[0] == 0x43) {
				return frame[1];
			}
		}
		return -1;
	}

	@Test
	public void homeShowsTodaysCountAndAsksTheBraceletAgainOnTheSportTab() {
		start();
		showsDay(0);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_nodata_tips).getVisibility());

		// The bracelet counts on: back on the sport tab, Home asks for the live count (09) and shows it.
		StandInBracelet.Day today = bracelet.days.get(0);
		// The goal must then read 100, not 70123 / 100; showsDay's rule is not used here.
		today.steps = 70123;
		today.calories = 81000;
		today.distance = 900;
		today.minutes = 130;
		// Leaving the sport tab and coming back is what makes Home ask the bracelet for the live
		// count.
		click(R.id.rb_sleep);
		click(R.id.rb_sport);
		assertEquals("70123", text(R.id.textView_j055_steps));
		assertEquals("810.0", text(R.id.textView_j055_calorie));
		assertEquals("9.0", text(R.id.textView_j055_distance));
		assertEquals("02:10", text(R.id.textView_j055_time));
		assertEquals("100", text(R.id.textView_j055_goal));
	}

	@Test
	public void syncStoresTheBraceletsDaysAndPullingDownFetchesTodayAgain() throws Exception {
		start();
		// 0x1D is 29.
		assertEquals("a first sync asks from 29 days back", 0x1D, firstDayAsked(0));
		for (int d = 0; d < 3; d++) {
			StandInBracelet.Day day = bracelet.days.get(d);
			SportData total = new SportDetailDao(app).findDetailData(MAC, date(d));
			assertEquals(day.steps, total.getSteps());
			assertEquals(day.calories / 100f, total.getCalorie(), 0.001);
			assertEquals(day.distance * 10, total.getDistance(), 0.001);
			assertEquals(day.minutes, total.getTime());
			List<SportData> slots = DbDao.getDBdao(app).queryData(MAC, date(d));
			// 96 slots of 15 minutes make a day; 00:00 is deep, 05:45 light, and 12:00 is type 2
			// as it holds no steps.
			assertEquals(96, slots.size());
			SportData eight = slot(slots, "08:00");
			assertEquals(600 + d, eight.getSteps());
			assertEquals(45, eight.getCalorie(), 0.001);
			assertEquals(50, eight.getDistance(), 0.001);
			assertEquals(1, eight.getType());
			assertEquals(300, slot(slots, "08:15").getSteps());
			assertEquals(15, slot(slots, "00:00").getDeepSleep());
			assertEquals(15, slot(slots, "05:45").getLightSleep());
			assertEquals(2, slot(slots, "12:00").getType());
		}
		// The bracelet holds no day 3, so nothing is stored for it.
		assertEquals(0, DbDao.getDBdao(app).queryData(MAC, date(3)).size());

		// Later the bracelet has counted more today: a pull asks for today only (43 00) and stores it.
		bracelet.days.get(0).steps = 7000;
		bracelet.days.get(0).slotSteps[34] = 900;
		// Marks where the pull's frames start, so firstDayAsked ignores those of the first sync.
		int from = bracelet.written.size();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.myswipe);
		pull(swipe);
		assertEquals(0, firstDayAsked(from));
		assertFalse(swipe.isRefreshing());
		assertEquals(7000, new SportDetailDao(app).findDetailData(MAC, date(0)).getSteps());
		assertEquals(900, slot(DbDao.getDBdao(app).queryData(MAC, date(0)), "08:30").getSteps());
		assertEquals("7000", text(R.id.textView_j055_steps));
	}

	/**
	 * A finger dragged down the home screen and lifted, as a user pulls to refresh. The spinner then slides
	 * into place and tells the listener in its View.onAnimationEnd, which Robolectric's animations don't call:
	 * the test calls it once the slide is over.
	 */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		// The finger goes down at y 10, moves 20 times by 20 px, 10 ms apart, and lifts at y 410,
		// a 400 px drag.
		long t = SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2f;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 20, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 410, 0));
		assertTrue(swipe.isRefreshing());
		BraceletTest.idle(500);
		// onAnimationEnd is not public, so it is called by reflection on each spinner child,
		// matched by its simple class name.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				end.invoke(swipe.getChildAt(i));
			}
		}
		// Time for the refresh's sync to reach the bracelet and store today.
		BraceletTest.idle(3000);
	}

	@Test
	public void arrowsShowTheEarlierDaysAndBackToToday() {
		start();
		// Today is the latest day, so there is no right arrow.
		assertFalse(home.findViewById(R.id.imageView_home_right).isShown());
		click(R.id.imageView_home_left);
		showsDay(1);
		assertTrue(home.findViewById(R.id.imageView_home_right).isShown());
		click(R.id.imageView_home_left);
		showsDay(2);
		click(R.id.imageView_home_right);
		showsDay(1);
		click(R.id.imageView_home_right);
		showsDay(0);
		assertFalse(home.findViewById(R.id.imageView_home_right).isShown());
	}

	@Test
	public void sleepTabShowsTheNightFromNoonToNoon() {
		start();
		// Today's page: from noon today on, nothing yet.
		click(R.id.rb_sleep);
		// Today's only sleep (00:00 to 06:00) belongs to yesterday's noon-to-noon page.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_nosleepdata_tips).getVisibility());
		assertEquals("00:00", text(R.id.textView_totalsleep_time));

		// Yesterday's page: its night, 22:00 to 06:00, two hours deep.
		click(R.id.imageView_home_left);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_nosleepdata_tips).getVisibility());
		// Day 1's 22:00 to midnight (light) and today's 00:00 to 06:00 (two hours deep, four
		// light) make 8 hours: 2 deep, 6 light.
		assertEquals("08:00", text(R.id.textView_totalsleep_time));
		assertEquals("02:00", text(R.id.textView_deepsleep_time));
		assertEquals("06:00", text(R.id.textView_lightsleep_time));
		assertEquals("8.0", text(R.id.textView_cicleCenter));
		assertEquals("25", text(R.id.textView_sleep_goal));
	}

	@Test
	public void shareOpensTheShareSheetWithAShotOfHome() {
		start();
		click(R.id.button_home_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared image is the screenshot file ImageUtils names, and it must not be empty.
		assertEquals(ImageUtils.shotFilePath, shot.getPath());
		assertTrue(new File(shot.getPath()).length() > 0);
	}

	@Test
	public void slotRulesAndMilesWhenTheBraceletCountsInMiles() {
		// Step slots: little-endian values, a slot without steps is type 2; sleep slots (FF in [6]): the sum
		// of eight unsigned motion values, below 60 deep; 43 FF ends the day.
		ArrayList<byte[]> frames = new ArrayList<>(Arrays.asList(
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 0, 0, 0x10, 0x02, 0x34, 0x12, 0xFF, 0x01),
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 1, 0),
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 2, 0xFF, 59),
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 3, 0xFF, 50, 10),
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 4, 0xFF, 200),
				StandInBracelet.reply(0x43, 0xFF),
				StandInBracelet.reply(0x43, 0xF0, 0x26, 0x01, 0x31, 5, 0xFF, 1)));
		// The date bytes 26 01 31 give 26-01-31; calories 10 02 read as 0x0210 = 528, steps 34 12
		// as 0x1234, distance FF 01 as 0x1FF. Slot 2 is 00:30 with motion 59, deep; slot 3 sums 50
		// + 10 = 60, light; slot 4 reads 200, not a signed byte. The frame after 43 FF is dropped,
		// so 5 slots.
		List<SportData> slots = ResolveData.ResolveValue(frames, MAC);
		assertEquals(5, slots.size());
		assertEquals("26-01-31", slots.get(0).getDate());
		assertEquals("00:00", slots.get(0).getTime_bucket());
		assertEquals(528, slots.get(0).getCalorie(), 0);
		assertEquals(0x1234, slots.get(0).getSteps());
		assertEquals(0x1FF, slots.get(0).getDistance(), 0);
		assertEquals(1, slots.get(0).getType());
		assertEquals(2, slots.get(1).getType());
		assertEquals("00:30", slots.get(2).getTime_bucket());
		assertEquals(15, slots.get(2).getDeepSleep());
		assertEquals(15, slots.get(3).getLightSleep());
		assertEquals(60, slots.get(3).getSleepQuilty());
		assertEquals(200, slots.get(4).getSleepQuilty());

		// Miles: the bracelet answers 4F with 1; Home shows the distance in miles, two decimals.
		bracelet.distanceUnit = 1;
		start();
		assertEquals(app.getString(R.string.history_mile), text(R.id.textview_j055_distanceUnit));
		// Day 0's 5.12 km is about 3.18 miles.
		assertEquals("3.18", text(R.id.textView_j055_distance));
	}

	/**
	 * The B018, J087 and ECG homes, the bracelet out of reach: the J087 and ECG lists give the night that ends the
	 * day the sum of its slots; a home that is gone hears no more calls (the J087 one would look the caller up
	 * without its activity) and its connect timer can no longer fire.
	 */
	@Test
	public void theOtherHomesSumTheLastNightAndLetGoOfCallsAndTheirTimerWhenGone() throws Exception {
		// Today's records: one step slot and two night slots whose sums are the asserted 18 light
		// (10 + 8) and 12 deep (5 + 7).
		DbDao.getDBdao(app).insertDatas(new ArrayList<>(Arrays.asList(record("08:00", 1, 0, 0),
				record("22:00", 0, 10, 5), record("22:15", 0, 8, 7))));
		bracelet.inRange = false;
		// The null entry is filled with the fragment MainFragmentActivity itself puts in the frame
		// for type 4; kinds pairs each device type with its list, 0 meaning the B018 home has none
		// to check.
		Fragment[] homes = { new Frangmentb018(), null, new EcgHomeFrangment() };
		int[][] kinds = { { 5, 0 }, { 4, R.id.listview_j087 }, { 2, R.id.listview_b005 } };
		for (int i = 0; i < 3; i++) {
			bind(kinds[i][0]);
			ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
			if (homes[i] == null) {
				homes[i] = main.get().getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
			} else {
				main.get().getSupportFragmentManager().beginTransaction().replace(R.id.home_framelayout, homes[i]).commitNow();
			}
			if (kinds[i][1] != 0) {
				ListView list = (ListView) homes[i].getView().findViewById(kinds[i][1]);
				SportData night = (SportData) list.getAdapter().getItem(0);
				assertEquals("22:00", night.getTime_bucket());
				assertEquals(18, night.getLightSleep());
				assertEquals(12, night.getDeepSleep());
			}
			// The phone service is fetched before teardown so a ringing call can be raised after
			// the home is gone.
			TelephonyManager phone = (TelephonyManager) main.get().getSystemService(Context.TELEPHONY_SERVICE);
			main.pause().stop().destroy();
			// Turning the call reminder on means only a listener still registered could set
			// isPhoneClock.
			app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE).edit().putBoolean("zallelin_phone", true).commit();
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
			assertFalse(homes[i].getClass().getSimpleName(), (Boolean) field(homes[i], "isPhoneClock"));
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail means it still runs.
			try {
				((Timer) field(homes[i], "timer")).schedule(new TimerTask() {
					public void run() {
					}
				}, 1);
				fail(homes[i].getClass().getSimpleName() + "'s connect timer still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	/** On a phone without Bluetooth the J087 and ECG homes open and say so, and again at their Bluetooth button. */
	@Test
	public void theJ087AndEcgHomesOpenOnAPhoneWithoutBluetooth() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		for (int type : new int[] { 4, 2 }) {
			bind(type);
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			// The ECG home is put in by hand, as in the test above.
			if (type == 2) {
				main.getSupportFragmentManager().beginTransaction().replace(R.id.home_framelayout, new EcgHomeFrangment()).commitNow();
			}
			// The last toast and the count are taken before the tap, so the tap must show exactly
			// one more; the ECG home repeats what it said on opening.
			String said = ShadowToast.getTextOfLatestToast();
			int toasts = ShadowToast.shownToastCount();
			View home = main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
			home.findViewById(R.id.bt_titleview_right).performClick();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(type == 4 ? "不支持蓝牙" : said, ShadowToast.getTextOfLatestToast());
		}
	}
}
