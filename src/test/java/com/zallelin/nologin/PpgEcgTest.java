package com.zallelin.nologin;

import static com.zallelin.nologin.BraceletTest.MAC;
import static com.zallelin.nologin.BraceletTest.idle;
import static com.zallelin.nologin.BraceletTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ViewRulesTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.MeasurementActivity;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.ppg.RecordPickerActivity;
import com.zallelin.nologin.ppg.customview.J1770Chart;
import com.zallelin.nologin.ppg.customview.MeasurementDialog;
import com.zallelin.nologin.ppg.customview.MySurfaceView;
import com.zallelin.nologin.ppg.customview.PPGHistoryChart;
import com.zallelin.nologin.ppg.customview.SurfaceViewB005TemplateChart;
import com.zallelin.nologin.ppg.customview.SurfaceViewJ1770Chart;
import com.zallelin.nologin.ppg.customview.TipsDialog;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.ReportDetail;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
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

/** Jobs F1-F4 (PPG results, measurement, blood-pressure history, share) and G1, G2 (ECG) with the stand-in bracelet and server. */
@RunWith(RobolectricTestRunner.class)
public class PpgEcgTest {
	/**
	 * The Robolectric application, used for preferences, strings and as the context of the
	 * database helper.
	 */
	Context app = RuntimeEnvironment.getApplication();
	DBHelper db = DBHelper.getDbHelper(app);
	/**
	 * Set only by bracelet(String). homeHeart and frames dereference it, so a test must install a
	 * bracelet before calling them.
	 */
	StandInBracelet bracelet;
	StandInServer server;
	/**
	 * Set by homeHeart. open uses it as the activity whose next started screen is built, and later
	 * steps reach Home's view through it.
	 */
	MainFragmentActivity main;

	@Before
	public void setUp() throws Exception {
		// These are statics, so a device or choice left by an earlier test would carry into this
		// one unless they are reset here.
		HomeActivity.mDevice = null;
		Tools.isChoice = false;
		// The permissions are granted up front, so the screens skip straight past their permission
		// requests.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Port 0 lets the system pick a free port, and the URL below is built from the port
		// actually bound.
		server = new StandInServer();
		server.start(0);
		System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
		// The database helper outlives a test.
		db.deletePPGDatas();
		db.deleteHrAndBp();
	}

	@After
	public void tearDown() {
		// The server is stopped and the property removed, so no later test talks to a dead port.
		server.stop();
		System.clearProperty("nologin.server");
	}

	/** Puts the bracelet in range of the phone. */
	StandInBracelet bracelet(String name) {
		return bracelet = StandInBracelet.install(name, MAC);
	}

	/** The app after login with the bracelet bound (as its scan leaves it), on Home's heart tab. */
	View homeHeart(String type) {
		// These are the login preferences the app reads when it starts: user id 7, the bound MAC
		// and the bracelet's name. A null bracelet here throws before anything is built.
		app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE).edit().putString("user_id", "7")
				.putString("address", MAC).putString("device_name", bracelet.name).commit();
		// The type is set before the activity is built, so the app starts with it.
		Common.userInfo.setDeviceType(type);
		// setup() drives create, start and resume. The idle after it gives the app time to reach
		// the bound bracelet before the heart tab is chosen.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(2000);
		View home = main.homeActivity.getView();
		home.findViewById(R.id.rb_heart).performClick();
		idle(500);
		return home;
	}

	/** Taps a view of Home and builds the screen it opens. */
	<T extends Activity> T open(View home, int id) throws Exception {
		home.findViewById(id).performClick();
		// The caller's assignment fixes T. If the tap started a different screen, that assignment
		// throws a ClassCastException.
		return BraceletTest.<T>next(main).get();
	}

	/** Hands the result of a screen started for result back to its starter, as Android does when it finishes. */
	static void giveBack(Activity to, Activity from) {
		// Pairs the starting intent with the result code and data of `from`, so the
		// onActivityResult of `to` runs with them.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(1000);
	}

	/** The shown calendar cell of that day. */
	static View cell(View root, Calendar day) throws Exception {
		// Depth-first search that returns the first match. Only shown CheckedTextViews are
		// compared, so cells that exist but are hidden are skipped. getDate is looked up by name
		// on the runtime class and made accessible before it is invoked.
		if (root instanceof CheckedTextView && root.isShown()) {
			Method date = root.getClass().getMethod("getDate");
			date.setAccessible(true);
			if (date.invoke(root).equals(CalendarDay.from(day))) {
				return root;
			}
		}
		// The instanceof test sits in the loop condition, so a leaf view never enters the loop.
		// Returns null when no cell matches.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = cell(((ViewGroup) root).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Only fields declared on the object's own class are found; a field declared on a superclass
	 * throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Marked by a decorator's background (days with PPG records). */
	static boolean marked(View cell) throws Exception {
		return field(cell, "customBackground") != null;
	}

	/** Another day of the shown week (week mode) or month. */
	static Calendar otherDay(boolean week) {
		// Steps back one day unless today opens the week (Monday) or the month, then steps
		// forward, so the result stays in the same week or month. For example, on Monday the 3rd,
		// week mode gives Tuesday the 4th and month mode gives Sunday the 2nd.
		Calendar c = Calendar.getInstance();
		boolean back = week ? c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY : c.get(Calendar.DAY_OF_MONTH) != 1;
		c.add(Calendar.DAY_OF_MONTH, back ? -1 : 1);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts the frames written to the bracelet whose first byte, read unsigned, is command and
	 * whose second byte is on. The mask matters for commands such as 0x99, whose signed byte is
	 * negative.
	 */
	int frames(int command, int on) {
		int n = 0;
		for (byte[] frame : bracelet.written) {
			n += (frame[0] & 0xff) == command && frame[1] == on ? 1 : 0;
		}
		return n;
	}

	/** A record the bracelet took today: {yy, MM, dd, HH, mm, hr, hrv, fatigue, va}. */
	static int[] record(int minute, int hr, int hrv, int fatigue, int va) {
		// The year has two digits and the month is 1-based because Calendar months start at 0. The
		// hour is always 0, so minute alone orders a day's records: record(10, …) is taken at
		// 00:10.
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, minute, hr, hrv, fatigue, va };
	}

	/** Beats 190 and 210 samples apart (0.76 and 0.84 s at 250 Hz: 75 a minute), one raw byte a sample. */
	static byte[] heartbeats() {
		// The flat 100 baseline carries two-sample peaks at 0 and 190. The 210 gap runs from the
		// peak at 190 to the peak at 0 of the next copy of these 400 bytes.
		byte[] wave = new byte[400];
		Arrays.fill(wave, (byte) 100);
		wave[0] = wave[1] = wave[190] = wave[191] = (byte) 250;
		return wave;
	}

	/** Taps the chart's round measure button (its lower right corner). */
	static void tapMeasure(PPG2Activity ppg) throws Exception {
		View chart = ppg.findViewById(R.id.ppg2_B005Chart);
		// The button's rectangle is read from a private field, so both events land at its center.
		// A down and an up 50 ms apart at the same point make a tap.
		RectF button = (RectF) field(chart, "rectf_circle");
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
	}

	/** Taps the day in the calendar: several records open the record picker, whose row is picked and shown. */
	static void pick(PPG2Activity ppg, int row) throws Exception {
		// Needs more than one record today; with a single record the day shows directly and no
		// picker starts, so next() would find nothing.
		cell(ppg.findViewById(R.id.ppg2_calendarView), Calendar.getInstance()).performClick();
		RecordPickerActivity picker = BraceletTest.<RecordPickerActivity>next(ppg).get();
		ListView list = (ListView) picker.findViewById(R.id.recordPicker_lv);
		// The row view comes from the picker's own adapter, and its result is then handed back so
		// the PPG screen shows the picked record.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		giveBack(ppg, picker);
	}

	@Test
	public void ppgResultsSyncedFromTheBraceletShowByDayAndADayWithSeveralOpensTheRecordPicker() throws Exception {
		// Two records today, at 00:10 (va 1) and 00:20 (va 3).
		bracelet("J1751").ppgRecords.addAll(Arrays.asList(record(10, 70, 40, 20, 1), record(20, 75, 60, 80, 3)));
		PPG2Activity ppg = open(homeHeart("1751"), R.id.home_ppg_ll_ppg);
		// Opening the screen sends exactly one 0x77 frame whose second byte is 0.
		assertEquals(1, frames(0x77, 0));
		// The screen hears each bracelet frame once.
		assertEquals(1, Collections.frequency(shadowOf(ppg.getApplication()).getReceiversForIntent(
				new Intent("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")), field(ppg, "receiver")));
		assertEquals(2, db.getPPGDataOnSpecificDay(Calendar.getInstance()).size());
		// The day's latest shows; the day is marked.
		assertEquals("60", text(ppg, R.id.ppg2_hrv_tv1));
		assertEquals("80", text(ppg, R.id.ppg2_fatigue_tv1));
		// A vascular age of 3 shows as the Roman numeral III.
		assertEquals("III", text(ppg, R.id.ppg2_tv_va1));
		View calendar = ppg.findViewById(R.id.ppg2_calendarView);
		assertTrue(marked(cell(calendar, Calendar.getInstance())));
		// In week mode the calendar shows today's week, so otherDay(true) is a shown cell that has
		// no record.
		assertFalse(marked(cell(calendar, otherDay(true))));

		// Row 0 is the 00:10 record (hrv 40, va 1), so the picker lists a day's records in time
		// order.
		pick(ppg, 0);
		assertEquals("40", text(ppg, R.id.ppg2_hrv_tv1));
		assertEquals("I", text(ppg, R.id.ppg2_tv_va1));
	}

	@Test
	public void aMeasurementThroughTheBraceletIsStoredShowsOnItsDayAndItsUploadReachesTheServer() throws Exception {
		// Four 16-bit samples whose big-endian bytes run 01 02 03 04 05 06 07 08.
		bracelet("J1751").ppgWave = new short[] { 0x0102, 0x0304, 0x0506, 0x0708 };
		PPG2Activity ppg = open(homeHeart("1751"), R.id.home_ppg_ll_ppg);
		tapMeasure(ppg);
		ActivityController<MeasurementActivity> measuring = next(ppg);
		// After 3 s the bracelet streams 0x33; 30 s more is enough for the measurement screen to
		// finish itself.
		idle(3000);
		assertEquals(0x33, bracelet.streaming);
		idle(30000);
		assertTrue(measuring.get().isFinishing());
		// Robolectric does not tear down a finishing activity on its own, and destroying it is
		// what must stop the bracelet's streaming.
		measuring.pause().stop().destroy();
		idle(500);
		assertEquals(0, bracelet.streaming);
		// Started once each (52, 53, 33 01), stopped on leaving (00).
		assertEquals(3, frames(0x52, 1) + frames(0x53, 1) + frames(0x33, 1));
		assertEquals(3, frames(0x52, 0) + frames(0x53, 0) + frames(0x33, 0));

		// Exactly one record is kept for the whole measurement.
		List<PPGData> kept = db.getPPGDataOnSpecificDay(Calendar.getInstance());
		assertEquals(1, kept.size());
		PPGData p = kept.get(0);
		assertEquals(45, p.getHrv());
		assertEquals(30, p.getFatigue());
		assertEquals(2, p.getVa());
		assertEquals(72, p.getHr());
		// The waveform file: the samples past the first 1500, big-endian as the 1751 sends them.
		List<String> lines = Files.readAllLines(new File(p.getFile()).toPath());
		assertTrue(lines.size() > 900);
		for (int i = 0; i < lines.size(); i++) {
			assertEquals(bracelet.ppgWave[(1503 + i) % 4], Integer.parseInt(lines.get(i)));
		}

		// The finished measurement's result goes back to the PPG screen, which then shows its HRV
		// of 45.
		giveBack(ppg, measuring.get());
		assertEquals("45", text(ppg, R.id.ppg2_hrv_tv1));
		// The uploads run on the screen's network thread.
		for (int i = 0; i < 100 && server.uploads.isEmpty(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		Map<String, String> sent = server.measurements.values().iterator().next();
		// The device id joins the device type and the bracelet's MAC.
		assertEquals("1751_" + MAC, sent.get("deviceID"));
		assertEquals("45", sent.get("hrvResult"));
		assertEquals("2", sent.get("vascularResult"));
		assertEquals("20", sent.get("bounce"));
		assertEquals("600", sent.get("length"));
		// 833 matches 60000 / 72, the heart rate stored above, as milliseconds per beat. The whole
		// value is the message on failure.
		assertTrue(sent.get("rate"), sent.get("rate").startsWith("833,833,"));
		StandInServer.Upload upload = server.uploads.values().iterator().next();
		assertEquals("2", upload.fields.get("result"));
		// The uploaded file holds the samples as hex bytes: 07 08 then 01 02 03 04 are ppgWave[3],
		// [0] and [1], big-endian.
		assertTrue(new String(upload.file).contains("\n33 07 08 01 02 03 04"));

		// On its day in the calendar.
		ppg.findViewById(R.id.ppg2_tv_back).performClick();
		ppg = open(main.homeActivity.getView(), R.id.home_ppg_ll_ppg);
		View today = cell(ppg.findViewById(R.id.ppg2_calendarView), Calendar.getInstance());
		assertTrue(marked(today));
		today.performClick();
		idle(500);
		// A single record on the day shows in place, with no record picker.
		assertNull(shadowOf(ppg).getNextStartedActivity());
		assertEquals("45", text(ppg, R.id.ppg2_hrv_tv1));
	}

	@Test
	public void aSilentServerHoldsNeitherTheShownResultNorTheScreensClose() throws Exception {
		Common.userInfo.setDeviceType("1751");
		ActivityController<PPG2Activity> screen = Robolectric.buildActivity(PPG2Activity.class).setup();
		PPG2Activity ppg = screen.get();
		// A cancelled permission request hands back empty arrays.
		ppg.onRequestPermissionsResult(1, new String[0], new int[0]);
		// A minimal record: time, HRV and one beat width are all the result path needs here.
		PPGData p = new PPGData();
		p.setTime(Calendar.getInstance());
		p.setHrv(45);
		p.setHr_width("833");
		// The server takes the connection and never answers.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("nologin.server", "http://127.0.0.1:" + silent.getLocalPort());
			long start = System.currentTimeMillis();
			shadowOf(ppg).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", p));
			// Handing the result over must return within 3 s, so the upload cannot block the main
			// thread while it waits on the silent server.
			assertTrue(System.currentTimeMillis() - start < 3000);
			assertEquals("45", text(ppg, R.id.ppg2_hrv_tv1));
		}
		// Once the screen is destroyed, its network thread has to end within 5 s even though the
		// server never answered.
		screen.pause().stop().destroy();
		Thread network = (Thread) field(ppg, "network_thread");
		network.join(5000);
		assertFalse(network.isAlive());
	}

	/** Lets the screen read its wave file until the chart's maximum is max, at most two seconds. */
	static Object chartMax(View chart, int max) throws Exception {
		// Polls up to 100 times, 20 ms apart. Integer.equals against the boxed max matches only an
		// Integer field, and the last value read is returned so a failed assertEquals shows it.
		for (int i = 0; i < 100 && !field(chart, "maxValue").equals(max); i++) {
			Thread.sleep(20);
			idle(20);
		}
		return field(chart, "maxValue");
	}

	@Test
	public void eachShownRecordScalesTheChartToItsOwnWave() throws Exception {
		// Today and another day of the same week, so both cells are on the calendar when it opens
		// in week mode.
		Calendar[] days = { Calendar.getInstance(), otherDay(true) };
		for (int i = 0; i < 2; i++) {
			File wave = File.createTempFile("wave", ".txt");
			// Today's wave peaks at 900 and the other day's at 20. The second wave must replace
			// the first scale rather than stay under it.
			Files.write(wave.toPath(), i == 0 ? Arrays.asList("500", "900") : Arrays.asList("10", "20"));
			PPGData p = new PPGData();
			p.setTime(days[i]);
			p.setHrv(40);
			p.setFile(wave.getPath());
			p.setDeviceType("1751");
			db.addPPGData(p);
		}
		PPG2Activity ppg = Robolectric.buildActivity(PPG2Activity.class).setup().get();
		View chart = ppg.findViewById(R.id.ppg2_B005Chart);
		assertEquals(900, chartMax(chart, 900));
		cell(ppg.findViewById(R.id.ppg2_calendarView), days[1]).performClick();
		// Had the chart kept the earlier maximum, this would still read 900.
		assertEquals(20, chartMax(chart, 20));
	}

	@Test
	public void bloodPressureReadingsTakenOnHomeListInTheHistoryOnTheirDay() throws Exception {
		// The bracelet answers each 0x2C command with heart rate 77 and pressure 131/86.
		bracelet("J1751").on(0x2C, f -> StandInBracelet.reply(0x2C, 77, 131, 86));
		View home = homeHeart("1751");
		Calendar first = Calendar.getInstance();
		home.findViewById(R.id.home_ppg_btn_startRT).performClick();
		idle(500);
		// The history keeps a reading a minute: the second comes in the next minute (wall clock).
		while (Calendar.getInstance().get(Calendar.MINUTE) == first.get(Calendar.MINUTE)) {
			Thread.sleep(200);
		}
		Calendar second = Calendar.getInstance();
		// Sends a reading the app never asked for, as the bracelet does on its own.
		bracelet.send(0x2C, 80, 125, 82);
		idle(500);

		BPHistoryActivity history = open(home, R.id.home_ppg_iv_history);
		ListView list = (ListView) history.findViewById(R.id.bpHistory_lv);
		assertEquals(2, list.getCount());
		SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
		// Rows are expected in time order: HH:mm, heart rate, then systolic/diastolic.
		String[][] shown = { { minute.format(first.getTime()), "77", "131/86" }, { minute.format(second.getTime()), "80", "125/82" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.lv_bp_tv_time)).getText().toString());
			assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.lv_bp_tv_hrValue)).getText().toString());
			assertEquals(shown[i][2], ((TextView) row.findViewById(R.id.lv_bp_tv_bpValue)).getText().toString());
		}
		View calendar = history.findViewById(R.id.bpHistory_calendarView);
		assertTrue(marked(cell(calendar, Calendar.getInstance())));
		// The history calendar is checked in month mode, so otherDay(false) stays within the shown
		// month.
		assertFalse(marked(cell(calendar, otherDay(false))));

		// An empty day clears the list and shows the empty-text view.
		cell(calendar, otherDay(false)).performClick();
		assertEquals(0, list.getCount());
		assertTrue(history.findViewById(R.id.bpHistory_tv_empty).isShown());
	}

	@Test
	public void sharingThePpgReportSendsAPictureOfIt() throws Exception {
		bracelet("J1751").ppgRecords.add(record(10, 70, 40, 20, 1));
		PPG2Activity ppg = open(homeHeart("1751"), R.id.home_ppg_ll_ppg);
		ppg.findViewById(R.id.ppg2_ib_share).performClick();
		// The share starts a chooser that wraps an ACTION_SEND of an image. The stream's Uri path
		// is the written picture, which must not be empty.
		Intent chooser = shadowOf(ppg).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void theTwoMinuteB005EcgStoresItsHrvAndFatigueAndStopsTheBracelet() throws Exception {
		bracelet("B005").ecgWave = heartbeats();
		// The type is given in lower case, while the stored record's type reads "B005".
		PPG2Activity ppg = open(homeHeart("b005"), R.id.home_ppg_b005_ll_ecg);
		tapMeasure(ppg);
		ActivityController<MeasurementActivity> measuring = next(ppg);
		idle(2000);
		// During the ECG the bracelet streams 0x99.
		assertEquals(0x99, bracelet.streaming);
		idle(120000);
		assertTrue(measuring.get().isFinishing());
		measuring.pause().stop().destroy();
		idle(500);
		assertEquals(0, bracelet.streaming);

		PPGData p = db.getPPGDataOnSpecificDay(Calendar.getInstance()).get(0);
		assertEquals("B005", p.getDeviceType());
		// HRV is the report's mental stress (1..100), fatigue the mean heart rate.
		assertTrue(p.getHrv() > 0);
		// 75 is the mean rate of heartbeats(): beats 0.76 s and 0.84 s apart average 0.8 s, and 60
		// / 0.8 = 75.
		assertEquals(75, p.getFatigue());
		giveBack(ppg, measuring.get());
		assertEquals(p.getHrv() + "", text(ppg, R.id.ppg2_hrv_tv1));
		assertEquals("75", text(ppg, R.id.ppg2_fatigue_tv1));
		// No measurement reaches the server for a B005 ECG.
		assertTrue(server.measurements.isEmpty());
	}

	@Test
	public void closingTheB005EcgBeforeItsTwoMinutesStoresNothingAfterwards() throws Exception {
		bracelet("B005").ecgWave = heartbeats();
		PPG2Activity ppg = open(homeHeart("b005"), R.id.home_ppg_b005_ll_ecg);
		tapMeasure(ppg);
		ActivityController<MeasurementActivity> measuring = next(ppg);
		// Closed after 10 s. Idling past the full two minutes then shows that no late timer stores
		// a record.
		idle(10000);
		measuring.get().findViewById(R.id.measurement_iv_close).performClick();
		measuring.pause().stop().destroy();
		idle(120000);
		assertTrue(db.getPPGDataOnSpecificDay(Calendar.getInstance()).isEmpty());
	}

	@Test
	public void theEcgWatchOpenedFromHomeRunsTwoMinutesToItsHrvReport() throws Exception {
		bracelet("B005").ecgWave = heartbeats();
		// A three-digit rate fills the hundreds digit with "1".
		bracelet.ecgHr = 120;
		homeHeart("b005").findViewById(R.id.bt_b005_toheart).performClick();
		ActivityController<EcgActivityWatch> watch = next(main);
		idle(2000);
		assertEquals(0x99, bracelet.streaming);
		assertEquals("1", text(watch.get(), R.id.text_ecg_val_1));
		// The rate falls to two digits: the hundreds are cleared.
		bracelet.ecgHr = 75;
		idle(1000);
		assertEquals("", text(watch.get(), R.id.text_ecg_val_1));
		assertEquals("7", text(watch.get(), R.id.text_ecg_val_2));
		assertEquals("5", text(watch.get(), R.id.text_ecg_val_3));
		idle(120000);
		// After two minutes the watch finishes itself, stops the bracelet and starts the report.
		assertTrue(watch.get().isFinishing());
		assertEquals(0, bracelet.streaming);

		ReportActivity report = BraceletTest.<ReportActivity>next(watch.get()).get();
		assertEquals("75", text(report, R.id.bt_report_ecg_bpm));
		assertFalse(text(report, R.id.tv_report_advice).isEmpty());
		report.findViewById(R.id.bt_report_ecg1).performClick();
		// The report's ECG button opens a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ppgScoresFallInTheirHrvFatigueAndVascularAgeBands() throws Exception {
		// Each case is {hrv, fatigue, va} on a band edge. They are stored one minute apart after
		// midnight, so picker row i is case i. A va of 0 hides the va block.
		int[][] cases = { { 25, 24, 0 }, { 26, 25, 1 }, { 36, 49, 2 }, { 37, 50, 3 }, { 54, 74, 4 }, { 55, 75, 5 }, { 70, 100, 6 } };
		// HRV bands fall as the value rises: up to 25 gives str5, 26–36 str4, 37–54 str3, and 55
		// and up str2. Fatigue runs the other way: 24 gives str2, 25–49 str3, 50–74 str4, and 75
		// and up str5.
		int[] hrvBand = { R.string.ppg_str5, R.string.ppg_str4, R.string.ppg_str4, R.string.ppg_str3, R.string.ppg_str3, R.string.ppg_str2, R.string.ppg_str2 };
		int[] fatigueBand = { R.string.ppg_str2, R.string.ppg_str3, R.string.ppg_str3, R.string.ppg_str4, R.string.ppg_str4, R.string.ppg_str5, R.string.ppg_str5 };
		String[] va = { null, "I", "II", "III", "IV", "V", "VI" };
		for (int i = 0; i < cases.length; i++) {
			PPGData ppg = new PPGData();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, i);
			ppg.setTime(c);
			ppg.setHrv(cases[i][0]);
			ppg.setFatigue(cases[i][1]);
			ppg.setVa(cases[i][2]);
			db.addPPGData(ppg);
		}
		PPG2Activity screen = Robolectric.buildActivity(PPG2Activity.class).setup().get();
		for (int i = 0; i < cases.length; i++) {
			pick(screen, i);
			assertEquals(app.getString(hrvBand[i]), text(screen, R.id.ppg2_hrv_tv2));
			assertEquals(app.getString(fatigueBand[i]), text(screen, R.id.ppg2_fatigue_tv2));
			assertEquals(va[i] != null, screen.findViewById(R.id.ppg2_rl_va).getVisibility() == View.VISIBLE);
			if (va[i] != null) {
				assertEquals(va[i], text(screen, R.id.ppg2_tv_va1));
			}
		}

		// The HRV report's bands at their edges: mental stress ([0]), body stress ([1]), stress resistance ([3]), LF/HF.
		float[][] edges = { { 13, 14, 51, 52, 75, 76 }, { 25, 26, 50, 51, 75, 76 }, { 20, 21, 40, 41, 60, 61, 80, 81 },
				{ 0.39f, 0.41f, 0.79f, 0.8f, 1.5f, 1.51f, 3.89f, 3.91f } };
		// Index (i + 1) / 2 puts each pair of edges across one boundary: i 0 maps to band 0, 1–2
		// to band 1, 3–4 to band 2, and so on. Mental stress 13 is band 1, 14 and 51 band 2, 52
		// and 75 band 3, and 76 band 4.
		int[][] bands = { { R.string.mental_pressure1, R.string.mental_pressure2, R.string.mental_pressure3, R.string.mental_pressure4 },
				{ R.string.body_pressure1, R.string.body_pressure2, R.string.body_pressure3, R.string.body_pressure4 },
				{ R.string.Compression1, R.string.Compression2, R.string.Compression3, R.string.Compression4, R.string.Compression5 },
				{ R.string.Sympathetic1, R.string.Sympathetic2, R.string.Sympathetic3, R.string.Sympathetic4, R.string.Sympathetic5 } };
		for (int f = 0; f < edges.length; f++) {
			for (int i = 0; i < edges[f].length; i++) {
				int[] des = new int[4];
				// Mental stress goes in des[0], body stress in des[1] and stress resistance in
				// des[3]. For LF/HF the int cast is unused, since getSympathetic takes the float
				// itself.
				des[f == 2 ? 3 : f % 2] = (int) edges[f][i];
				String band = f == 0 ? ReportDetail.getMental_pressure(des, app) : f == 1 ? ReportDetail.getBody_pressure(des, app)
						: f == 2 ? ReportDetail.getCompression(des, app) : ReportDetail.getSympathetic(edges[f][i], app);
				assertEquals(f + ": " + edges[f][i], app.getString(bands[f][(i + 1) / 2]), band);
			}
		}
	}

	@Test
	public void theScreensSayWhenADayIsEmptyAMeasurementFailsTheBraceletIsNotConnectedOrAnEcgIsUnusable() throws Exception {
		// A zero HRV with a 3-second run makes the measurement fail.
		bracelet("J1751").ppgHrv = 0;
		bracelet.ppgSeconds = 3;
		PPG2Activity ppg = open(homeHeart("1751"), R.id.home_ppg_ll_ppg);
		// The HRV block stays hidden while the shown day has no record, both on opening and after
		// tapping an empty day.
		assertFalse(ppg.findViewById(R.id.ppg2_hrv_block).isShown());
		cell(ppg.findViewById(R.id.ppg2_calendarView), otherDay(true)).performClick();
		assertEquals(app.getString(R.string.PPG2_toast_str1), toast());
		assertFalse(ppg.findViewById(R.id.ppg2_hrv_block).isShown());

		tapMeasure(ppg);
		ActivityController<MeasurementActivity> measuring = next(ppg);
		// Five seconds are enough for the failed measurement to finish with a toast and store
		// nothing.
		idle(5000);
		assertTrue(measuring.get().isFinishing());
		assertEquals(app.getString(R.string.measurement_failed), toast());
		assertTrue(db.getPPGDataOnSpecificDay(Calendar.getInstance()).isEmpty());
		measuring.pause().stop().destroy();

		// Disconnected from Home's title.
		main.homeActivity.getView().findViewById(R.id.bt_titleview_right).performClick();
		idle(1000);
		tapMeasure(ppg);
		assertEquals(app.getString(R.string.gps_str23), toast());
		assertNull(shadowOf(ppg).getNextStartedActivity());

		// The HRV report of a missing ECG file, or of one without beats.
		Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class).putExtra("filepath", "/none.ecg")).setup();
		assertEquals(app.getString(R.string.HRV_Report_fileisnotexist), toast());
		File flat = File.createTempFile("flat", ".ecg");
		// 30000 zero bytes make a flat ECG with no beats to find.
		Files.write(flat.toPath(), new byte[30000]);
		Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class).putExtra("filepath", flat.getPath())).setup();
		assertEquals(app.getString(R.string.HRV_Report_error), toast());
	}

	static List<Integer> samples(int n) {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// A sawtooth from -50 to 49 that repeats every 100 samples.
			list.add(i % 100 - 50);
		}
		return list;
	}

	/** The first sample a record chart draws, from where it is scrolled to. */
	static int firstShown(View chart) throws Exception {
		// Viewport left edge in pixels divided by the pixels per sample, rounded. A left edge of
		// 1500 × point_space gives 1500.
		return Math.round(((RectF) field(chart, "rectf_currentViewPort")).left / (Float) field(chart, "point_space"));
	}

	/** Three swipes toward the chart's end: to it and against it. */
	static void swipeToEnd(View chart) {
		// Each drag runs from x 300 to x 0, scrolling toward the end. Three of them also check
		// that the chart stops at its end rather than running past it.
		for (int i = 0; i < 3; i++) {
			ViewRulesTest.drag(chart, 300, 50, 0, 50);
		}
	}

	@Test
	public void recordChartsSwipedTowardTheEndShowTheLastScreenOfTheirSamples() throws Exception {
		// A record of 2500 samples (2.5 screens) on the PPG screen.
		File wave = File.createTempFile("wave", ".ecg");
		List<String> lines = new ArrayList<>();
		for (int v : samples(2500)) {
			lines.add(v + "");
		}
		Files.write(wave.toPath(), lines);
		PPGData p = new PPGData();
		p.setTime(Calendar.getInstance());
		p.setHrv(40);
		p.setDeviceType("1751");
		p.setFile(wave.getPath());
		db.addPPGData(p);
		View chart = Robolectric.buildActivity(PPG2Activity.class).setup().get().findViewById(R.id.ppg2_B005Chart);
		// Waits up to about 3 s for the wave file to be read on its thread and the chart to widen
		// past 320 px.
		for (int i = 0; i < 300 && chart.getWidth() <= 320; i++) {
			Thread.sleep(10); // read on a thread, then as wide as its samples
			idle(100);
		}
		// A chart narrower than the screen (200 of 320 px) with the same, and one as wide as it with half a screen.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SurfaceViewB005TemplateChart narrow = new SurfaceViewB005TemplateChart(a);
		PPGHistoryChart wide = new PPGHistoryChart(a);
		FrameLayout root = new FrameLayout(a);
		root.addView(narrow);
		root.addView(wide, new FrameLayout.LayoutParams(320, 200));
		a.setContentView(root);
		idle(100);
		// The narrow chart's surface is sized by hand to 200 × 100.
		narrow.surfaceChanged(narrow.getHolder(), 0, 200, 100);
		narrow.setList(samples(2500));
		wide.setList(samples(500));
		for (View v : new View[] { chart, narrow, wide }) {
			swipeToEnd(v);
		}
		// With 2500 samples, the last screen starts at sample 1500, so one screen holds 1000
		// samples. The narrow chart must agree with the screen's chart.
		assertEquals(1500, firstShown(chart));
		assertEquals(1500, firstShown(narrow));
		// 500 samples fill only half a screen, so the wide chart cannot scroll and stays at 0.
		assertEquals(0, firstShown(wide));
		// Swapping in 100 samples must also bring the scroll back to 0.
		narrow.setList(samples(100));
		swipeToEnd(narrow);
		assertEquals(0, firstShown(narrow));
	}

	/** Threads now in that class's run(). */
	static long loops(Class<?> c) {
		// Only frames whose class name equals c's exactly count, so run() of nested or anonymous
		// classes is left out.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().equals(c.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void theLiveWavesDrawEachSampleOnceAtItsValue() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The 1770 wave, batches of nine past the first 1000 samples: it swings with them (value / 2).
		J1770Chart chart = new J1770Chart(a);
		a.setContentView(chart, new ViewGroup.LayoutParams(400, 200));
		idle(100);
		// 112 batches of 9 make 1008 samples, just past the first 1000. The path spans 80 to -80
		// halved, a height of 80.
		for (int i = 0; i < 112; i++) {
			chart.redrawPath(new short[] { 0, 40, 80, 40, 0, -40, -80, -40, 0 });
		}
		RectF bounds = new RectF();
		((Path) field(chart, "path")).computeBounds(bounds, true);
		assertEquals(80, bounds.height(), 0.01);

		// The live surface wave moves 18 waiting samples into its trace once each, in order.
		SurfaceViewJ1770Chart live = new SurfaceViewJ1770Chart(a);
		// 18 samples are queued before the surface exists; the wait below lasts up to 3 s for the
		// queue to drain.
		for (short v = 1; v <= 18; v++) {
			live.getOuter_list().add(v);
		}
		live.surfaceCreated(live.getHolder());
		live.surfaceChanged(live.getHolder(), 0, 400, 200);
		for (int i = 0; i < 300 && !live.getOuter_list().isEmpty(); i++) {
			Thread.sleep(10);
		}
		short[] shown;
		// The array is read while holding the list's monitor.
		synchronized (live.getList()) {
			shown = live.getList().getArray();
		}
		live.surfaceDestroyed(live.getHolder());
		// The last 19 entries must be 0 followed by 1 through 18, each once and in order.
		for (int i = 0; i <= 18; i++) {
			assertEquals(i, shown[shown.length - 19 + i]);
		}

		// The trace: one render loop for its surface (resized, refreshed twice) that ends with it; the path follows the samples.
		MySurfaceView trace = new MySurfaceView(a);
		SurfaceHolder holder = trace.getHolder();
		trace.surfaceCreated(holder);
		trace.surfaceChanged(holder, 0, 400, 200);
		trace.surfaceChanged(holder, 0, 300, 200);
		trace.refresh(new short[] { 30, -30 });
		trace.refresh(new short[] { 20 });
		// The 200 ms is real time, for the render thread to start. Resizing twice must not start a
		// second loop.
		Thread.sleep(200);
		assertEquals(1, loops(MySurfaceView.class));
		trace.surfaceDestroyed(holder);
		((Thread) field(trace, "thread")).join(1000);
		assertEquals(0, loops(MySurfaceView.class));
		((Path) field(trace, "path")).computeBounds(bounds, true);
		// 60 is the span from 30 to -30; the later 20 stays inside it.
		assertEquals(60, bounds.height(), 0.01);
	}

	@Test
	public void anEarlierTipsOrMeasurementDialogShowsItsOwnViewsTakesItsTitleAndClosesItself() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Common.userInfo.setDeviceType("1751");
		// A second TipsDialog is created but never shown; the first still shows the 1751 tip text.
		TipsDialog tips = TipsDialog.createDialog(a);
		TipsDialog.createDialog(a);
		tips.show();
		assertEquals(a.getString(R.string.PPG2_tips_str6), ((TextView) tips.findViewById(R.id.dialog_tips_tv_content)).getText().toString());
		MeasurementDialog first = MeasurementDialog.createDialog(a);
		MeasurementDialog second = MeasurementDialog.createDialog(a);
		second.show();
		// The earlier of the two measurement dialogs is shown last. Closing it must leave the
		// other one showing.
		first.show();
		first.setTitle("PPG");
		assertEquals("PPG", ((TextView) first.findViewById(R.id.measurement_tv_title)).getText().toString());
		first.findViewById(R.id.measurement_iv_close).performClick();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}
}
