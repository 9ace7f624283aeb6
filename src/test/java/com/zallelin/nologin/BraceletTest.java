/*
 * Drives the app's bracelet screens end to end under Robolectric and checks what the screens show
 * and what reached the bracelet: its fields, the frames written to it and its link state. A
 * StandInBracelet answers as the device and a StandInServer as the server. Before each test, setUp
 * clears static app state, starts the server and installs the bracelet. The helpers then build the
 * activities: home logs in with a bound address and waits for the link, settings opens the
 * Settings fragment through the menu, and next, scanList and tapFirstRow follow the screens an
 * activity starts. Time moves only through idle, and settings needs home to have set main first.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bracelet jobs B1-B12 through the screens, with the stand-in bracelet as the device and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {
	/**
	 * The address the bracelet is installed with; the scan tests expect the list row and the scan
	 * screen to show it, and keepADay stores its steps under it.
	 */
	static final String MAC = "AA:BB:CC:DD:EE:FF";
	StandInBracelet bracelet;
	StandInServer server;
	MainFragmentActivity main;
	/**
	 * The Robolectric application, used here for the preferences, the string resources and the
	 * steps database.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Static fields can carry state over from an earlier test, so the app's device,
		// Tools.isChoice and the device type are cleared before any screen is built.
		HomeActivity.mDevice = null;
		Tools.isChoice = false;
		Common.userInfo.setDeviceType("");
		// Coarse location is granted up front, since no test answers a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		server = new StandInServer();
		// Port 0 is passed and the port in use is read back with getPort, so the URL below matches
		// the port the server actually got.
		server.start(0);
		// tearDown clears this property after stopping the server, so no later test sees the URL
		// of a stopped server.
		System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
		// The bracelet advertises the name J1751 at MAC; the scan test expects exactly that row.
		bracelet = StandInBracelet.install("J1751", MAC);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("nologin.server");
	}

	/**
	 * Advances the main looper's clock by millis and runs every task due by then; tests call it
	 * after each step that waits on the bracelet, a scan or a delayed post.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The app's user preferences file, where the bound address, the user id and the profile are
	 * read and written.
	 */
	SharedPreferences sp() {
		return app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE);
	}

	/** The app after login with this bracelet bound, as the scan's tap leaves it: Home shows and connects. */
	MainFragmentActivity home(String mac) {
		// commit writes synchronously, so the values are stored before the activity reads them;
		// with mac null, putString removes the address, which is how home(null) starts with no
		// bracelet bound.
		sp().edit().putString("user_id", "7").putString("address", mac).putString("device_name", "J1751").commit();
		// Set as the scan's tap sets it; the scan test expects "1751" after the tap.
		Common.userInfo.setDeviceType("1751");
		// setup runs create, start, resume and visible, so Home is already showing before the wait
		// below.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Two seconds of looper time let the connection finish; several tests assert isConnected
		// right after.
		idle(2000);
		return main;
	}

	/** Opens the sliding menu from Home's title and taps Settings. */
	View settings() {
		// The left title button opens the sliding menu; main must already have been set by home.
		main.homeActivity.getView().findViewById(R.id.bt_titleview_left).performClick();
		main.findViewById(R.id.button_menu_usersetting).performClick();
		idle(1000);
		// Settings replaces Home in home_framelayout, so its root view is the one the tests
		// search.
		return main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
	}

	/** Builds the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// followed once; if nothing was started the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The same intent is passed so the built activity sees its extras as the started one
		// would.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle(1000);
		return controller;
	}

	static boolean checked(View root, int id) {
		// Works only for radio buttons, check boxes and other CompoundButton views; any other view
		// throws ClassCastException.
		return ((CompoundButton) root.findViewById(id)).isChecked();
	}

	/**
	 * Counts the frames the app wrote to the bracelet whose first byte equals command.
	 */
	int frames(int command) {
		int n = 0;
		for (byte[] frame : bracelet.written) {
			// The mask reads the byte unsigned: 0xAA is stored as -86 and would never equal 170
			// without it.
			n += (frame[0] & 0xff) == command ? 1 : 0;
		}
		return n;
	}

	/** A day of steps the app keeps for the bracelet; stepsKept() reads it back (0 once deleted). */
	void keepADay() {
		// One day of 500 steps under MAC; the delete tests expect 0 afterwards and the no-bracelet
		// test expects 500 to remain.
		SportData day = new SportData();
		day.setAddress(MAC);
		day.setDate("26-01-02");
		day.setSteps(500);
		new SportDetailDao(app).insertSportData(day);
	}

	int stepsKept() {
		// Reads the same address and date that keepADay writes; both must be changed together.
		return new SportDetailDao(app).findDetailData(MAC, "26-01-02").getSteps();
	}

	/** The list screen the scan opened for result. */
	static DeviceManagerActivity scanList(ChoseDeviceActivity chose) {
		// peek leaves the request queued, so tapFirstRow can still take it with
		// getNextStartedActivityForResult to deliver the result.
		DeviceManagerActivity list = Robolectric.buildActivity(DeviceManagerActivity.class,
				shadowOf(chose).peekNextStartedActivityForResult().intent).setup().get();
		idle(1000);
		return list;
	}

	/** Taps the first row and hands the list's result back to the scan screen. */
	static void tapFirstRow(ChoseDeviceActivity chose, DeviceManagerActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.deviceManager_lv);
		// A row view from the adapter is passed as the clicked child; performItemClick runs the
		// list's item click listener with position 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The result the list set on the tap is handed to the scan screen with the request's own
		// intent, as Android does when the list finishes; this also takes the request off the
		// queue.
		shadowOf(chose).receiveResult(shadowOf(chose).getNextStartedActivityForResult().intent,
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(1000);
	}

	void clockIsNow() throws Exception {
		// The clock the app last wrote, in yy-MM-dd HH:mm:ss form; a null clock fails the parse.
		long set = new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(bracelet.clock).getTime();
		// Within two minutes (120,000 ms) of now on either side; on failure the message shows the
		// written clock.
		assertTrue(bracelet.clock, Math.abs(System.currentTimeMillis() - set) < 120_000);
	}

	@Test
	public void scanListsTheBraceletAndTappingItBindsConnectsAndSetsItsClock() throws Exception {
		// Connect starts the scan; after a second of looper time the list screen must have been
		// requested for result.
		ChoseDeviceActivity chose = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle(1000);
		DeviceManagerActivity list = scanList(chose);
		ListView lv = (ListView) list.findViewById(R.id.deviceManager_lv);
		// Only the installed bracelet is in range, so there is exactly one row.
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("J1751", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(MAC, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
		// The icon is checked by the drawable resource it was created from, the one for the 1751
		// model.
		assertEquals(R.drawable.device_1751, shadowOf(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());

		// After the tap the list closes, the bracelet is connected, and the address, the device
		// type and the scan screen's device panel all show the chosen bracelet.
		tapFirstRow(chose, list);
		assertTrue(list.isFinishing());
		assertTrue(bracelet.isConnected());
		assertEquals(MAC, sp().getString("address", null));
		assertEquals("1751", Common.userInfo.getDeviceType());
		assertEquals(MAC, ((TextView) chose.findViewById(R.id.chosenDevice_tv_deviceMac)).getText().toString());
		assertEquals("J1751", ((TextView) chose.findViewById(R.id.chosenDevice_tv_deviceName)).getText().toString());
		assertEquals(R.drawable.device_1751, shadowOf(((ImageView) chose.findViewById(R.id.chosenDevice_iv_device)).getDrawable()).getCreatedFromResId());
		// Next is expected to be visible once a device is bound.
		assertTrue(chose.findViewById(R.id.chosenDevice_btn_next).isShown());
		// Connecting must also set the bracelet's clock to now.
		clockIsNow();
	}

	@Test
	public void unbindingForgetsTheBraceletItsDataAndTheLink() throws Exception {
		home(MAC);
		// Stored before unbinding so that the step count of 0 below shows the data was deleted.
		keepADay();
		settings().findViewById(R.id.button_usersetting_device_info).performClick();
		// Device info in Settings opens the scan screen, which already shows the bound address.
		ChoseDeviceActivity chose = BraceletTest.<ChoseDeviceActivity>next(main).get();
		assertEquals(MAC, ((TextView) chose.findViewById(R.id.chosenDevice_tv_deviceMac)).getText().toString());

		chose.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
		// Unbinding asks for confirmation; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		// Unbinding clears the saved address and the app's device, drops the link and the kept
		// steps, and returns the screen to its unbound state with Connect shown.
		assertNull(sp().getString("address", null));
		assertNull(HomeActivity.mDevice);
		assertFalse(bracelet.isConnected());
		assertEquals(0, stepsKept());
		assertFalse(chose.findViewById(R.id.chosenDevice_rl_deviceInfo).isShown());
		assertTrue(chose.findViewById(R.id.chosenDevice_btn_connect).isShown());
	}

	@Test
	public void homeConnectsToTheBoundBraceletAndItsTitleIconDisconnectsAndReconnects() {
		home(MAC);
		// The right title button shows the link state as its right compound drawable (index 2 of
		// left, top, right, bottom) and toggles the link when tapped.
		View title = main.homeActivity.getView().findViewById(R.id.bt_titleview_right);
		assertTrue(bracelet.isConnected());
		assertEquals(app.getString(R.string.connected_success), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.home_bluetooth_connected, shadowOf(((TextView) title).getCompoundDrawables()[2]).getCreatedFromResId());

		// A tap while connected disconnects; the bracelet and the app's device must both agree.
		title.performClick();
		idle(1000);
		assertFalse(bracelet.isConnected());
		assertFalse(HomeActivity.mDevice.isConnected());
		assertEquals(R.drawable.home_bluetooth, shadowOf(((TextView) title).getCompoundDrawables()[2]).getCreatedFromResId());

		// A second tap reconnects, and two seconds let it finish.
		title.performClick();
		idle(2000);
		assertTrue(bracelet.isConnected());
		assertTrue(HomeActivity.mDevice.isConnected());
	}

	@Test
	public void theAppSetsTheBraceletClockOnConnectAndWhenTheBraceletAsks() throws Exception {
		home(MAC);
		// The first frame written after connecting begins with 0x01.
		assertEquals(0x01, bracelet.written.get(0)[0]);
		clockIsNow();
		// With the clock cleared, the next check passes only if the app writes the clock again in
		// reply to the 0x62 frame the bracelet sends.
		bracelet.clock = null;
		bracelet.send(0x62);
		idle(500);
		clockIsNow();
	}

	@Test
	public void restartReachesTheBraceletAndTheAppReconnects() {
		home(MAC);
		settings().findViewById(R.id.bt_about_restart).performClick();
		// After 200 ms the restart must have reached the bracelet exactly once; the further two
		// seconds let the app reconnect without any tap.
		idle(200);
		assertEquals(1, bracelet.restarts);
		idle(2000);
		assertTrue(bracelet.isConnected());
		assertTrue(HomeActivity.mDevice.isConnected());
	}

	@Test
	public void factoryResetDeletesTheLocalDataAndResetsTheBracelet() {
		// Set to 1 so that reading 0 afterwards shows the reset took effect on the bracelet.
		bracelet.distanceUnit = 1;
		home(MAC);
		keepADay();
		settings().findViewById(R.id.bt_about_resetFactory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(1, bracelet.factoryResets);
		assertEquals(0, bracelet.distanceUnit);
		// The locally kept day of steps is deleted too.
		assertEquals(0, stepsKept());
	}

	@Test
	public void distanceUnitAndTimeModeAreReadFromTheBraceletAndChangesReachIt() {
		// The value 1 shows in Settings as miles and as the 24-hour button; 0 shows as km and
		// 12-hour, as the assertions below pin down.
		bracelet.distanceUnit = 1;
		bracelet.timeMode = 1;
		home(MAC);
		View settings = settings();
		assertTrue(checked(settings, R.id.rb_unit_mile));
		assertTrue(checked(settings, R.id.rb_timeMode_24));
		// The unit read from the bracelet is also saved to preferences.
		assertEquals(1, sp().getInt("DISTANCE_UNITMODE", -1));

		settings.findViewById(R.id.rb_unit_km).performClick();
		settings.findViewById(R.id.rb_timeMode_12).performClick();
		idle(500);
		assertEquals(0, bracelet.distanceUnit);
		assertEquals(0, bracelet.timeMode);

		settings.findViewById(R.id.rb_unit_mile).performClick();
		idle(500);
		assertEquals(1, bracelet.distanceUnit);
		// Counts the 0x4F frames written so far; leaving Settings for Home and opening it again
		// must write more, so the settings are read anew rather than kept from the last visit.
		int reads = frames(0x4F);
		main.findViewById(R.id.bt_titleview_left).performClick();
		main.findViewById(R.id.button_menu_home).performClick();
		idle(500);
		settings = settings();
		assertTrue(frames(0x4F) > reads);
		assertTrue(checked(settings, R.id.rb_unit_mile));
		// The fresh read reflects the last changes: miles, and 12-hour from the earlier change.
		assertTrue(checked(settings, R.id.rb_timeMode_12));
	}

	@Test
	public void raiseToWakeAndWearingHandAreReadFromTheBraceletAndChangesReachIt() {
		// raiseToWake 1 shows the light switch on; hand 0 shows the right hand and 1 the left.
		bracelet.raiseToWake = 1;
		bracelet.hand = 0;
		home(MAC);
		View settings = settings();
		ShSwitchView light = (ShSwitchView) settings.findViewById(R.id.switchView_hand_light);
		assertTrue(light.isOn());
		assertTrue(checked(settings, R.id.rb_hand_right));

		settings.findViewById(R.id.rb_hand_left).performClick();
		idle(500);
		assertEquals(1, bracelet.hand);
		// Each change leaves the other value as it was: raiseToWake stays 1 after the hand change,
		// and hand stays 1 after the switch.
		assertEquals(1, bracelet.raiseToWake);
		light.performClick();
		idle(500);
		assertEquals(0, bracelet.raiseToWake);
		assertEquals(1, bracelet.hand);
	}

	@Test
	public void screenOrientationAndAutoRotateAreReadFromTheBraceletAndChangesReachIt() throws Exception {
		// display 1 shows as horizontal and rotate 1 as the switch on; the changes below must set
		// both to 0.
		bracelet.display = 1;
		bracelet.rotate = 1;
		home(MAC);
		settings().findViewById(R.id.button_displaySetting).performClick();
		ScreenSettingActivity screen = BraceletTest.<ScreenSettingActivity>next(main).get();
		assertTrue(((RadioGroup) screen.findViewById(R.id.rg_display)).getCheckedRadioButtonId() == R.id.rb_display_horizontal);
		ShSwitchView rotate = (ShSwitchView) screen.findViewById(R.id.screenSetting_swv_rotate);
		assertTrue(rotate.isOn());

		screen.findViewById(R.id.rb_display_vertical).performClick();
		rotate.performClick();
		idle(500);
		assertEquals(0, bracelet.display);
		assertEquals(0, bracelet.rotate);
	}

	@Test
	public void theBraceletShutterTakesAPhotoWhileTheCameraScreenIsOpen() throws Exception {
		// The directory is made first because the test counts its files to see that a photo was
		// taken.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		home(MAC);
		settings().findViewById(R.id.button_photo).performClick();
		idle(500);
		// Opening the photo screen from Settings must put the bracelet's camera flag at 1.
		assertEquals(1, bracelet.camera);
		ActivityController<Photo2Activity> photo = next(main);

		// After the bracelet sends this frame, the loop below waits for a file to appear in the
		// camera directory.
		bracelet.send(0xAA, 0xBB, 0xCC);
		// Each pass sleeps 20 ms of real time, so other threads can progress, then idles 100 ms of
		// looper time; there are at most 100 passes.
		for (int i = 0; i < 100 && camera.list().length == 0; i++) {
			Thread.sleep(20);
			idle(100);
		}
		assertEquals(1, camera.list().length);
		// The taken photo is also shown in the preview.
		assertTrue(((ImageView) photo.get().findViewById(R.id.photo_iv_preview)).getDrawable() != null);

		// Taking the screen through pause, stop and destroy must set the bracelet's camera flag
		// back to 0.
		photo.pause().stop().destroy();
		idle(500);
		assertEquals(0, bracelet.camera);
	}

	@Test
	public void debugModeIsKeptAndTheNicknameIsSentWithTheBraceletId() throws Exception {
		// Age, height and weight are all stored so the profile is complete; the next test stores
		// only part of it.
		sp().edit().putString("userinfo_age", "1990-05-01").putString("userinfo_height", "170cm")
				.putString("userinfo_weight", "60kg").commit();
		home(MAC);
		settings().findViewById(R.id.bt_about_debugMode).performClick();
		DebugModeActivity debug = BraceletTest.<DebugModeActivity>next(main).get();
		debug.findViewById(R.id.debugMode_switchview).performClick();
		// The switch updates the debug mode at once, before anything is saved.
		assertEquals(1, Common.userInfo.getDebugMode());
		((TextView) debug.findViewById(R.id.debugMode_et_nickname)).setText("Tom");
		// The title's right button saves: the nickname goes to preferences, the user is sent to
		// the server, and the screen finishes.
		debug.findViewById(R.id.debugMode_titleView).findViewById(R.id.bt_titleview_right).performClick();
		assertEquals("Tom", sp().getString("userinfo_name", null));
		// SosTest.until waits for the server to have recorded a user before the map is read.
		SosTest.until(() -> !server.collectUsers.isEmpty());
		Map<String, String> sent = server.collectUsers.values().iterator().next();
		assertEquals("Tom", sent.get("nikename"));
		// The device id is the device type, an underscore and the address.
		assertEquals("1751_" + MAC, sent.get("deviceID"));
		assertTrue(debug.isFinishing());
	}

	@Test
	public void withNoProfileStoredDebugModeSendsItsDefaultsAndTheDeviceScreenJustCloses() throws Exception {
		// Only an address is stored: no age, height or weight.
		sp().edit().putString("address", MAC).commit();
		DebugModeActivity debug = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
		debug.findViewById(R.id.debugMode_titleView).findViewById(R.id.bt_titleview_right).performClick();
		SosTest.until(() -> !server.collectUsers.isEmpty());
		Map<String, String> sent = server.collectUsers.values().iterator().next();
		// With no stored profile, the height and weight sent are 160 and 80.
		assertEquals("160", sent.get("stature"));
		assertEquals("80", sent.get("weight"));

		// Age and height stored, the weight not: nothing to send.
		sp().edit().putString("userinfo_age", "1990-05-01").putString("userinfo_height", "170cm").commit();
		ChoseDeviceActivity chose = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		chose.findViewById(R.id.bt_titleview_right).performClick();
		assertTrue(chose.isFinishing());
	}

	@Test
	public void scanningWithoutAnAdapterOrWithTheBraceletOutOfRangeSaysSo() {
		// Out of range, the scan finds nothing; 21 s of looper time later the not-scanned dialog
		// is showing and no list was started.
		bracelet.inRange = false;
		ChoseDeviceActivity chose = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle(21000);
		Dialog notScanned = ShadowDialog.getLatestDialog();
		assertTrue(notScanned instanceof DeviceNotScannedDialog && notScanned.isShowing());
		assertNull(shadowOf(chose).getNextStartedActivityForResult());

		// Back in range, Refresh finds it; out of range again before the tap, the connection times out.
		bracelet.inRange = true;
		// Refresh scans again, now with the bracelet in range.
		notScanned.findViewById(R.id.deviceNotFound_btn_refresh).performClick();
		idle(1000);
		DeviceManagerActivity list = scanList(chose);
		bracelet.inRange = false;
		tapFirstRow(chose, list);
		// The wait lets the connection attempt end; afterwards the not-found dialog is expected
		// and nothing is connected.
		idle(21000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
		assertFalse(bracelet.isConnected());

		// The list screen opened on its own, with nothing in range, shows its not-found panel
		// instead of the list after 11 s.
		DeviceManagerActivity empty = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		idle(11000);
		assertTrue(empty.findViewById(R.id.deviceManager_ll_notfound).isShown());
		assertFalse(empty.findViewById(R.id.deviceManager_ll1).isShown());

		// With no Bluetooth support the scan screen is already finishing after setup and toasts
		// that BLE isn't supported; destroy ends its lifecycle.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<ChoseDeviceActivity> none = Robolectric.buildActivity(ChoseDeviceActivity.class).setup();
		assertTrue(none.get().isFinishing());
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		none.destroy();
	}

	@Test
	public void closingTheScanScreensStopsTheirScansAndABondedDeviceWithNoNameIsPassedOver() {
		// Kept out of range so the scans keep running until the screens close.
		bracelet.inRange = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A bonded device made from an address alone has no name; the scan screens run with it
		// present.
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(adapter.getRemoteDevice("11:22:33:44:55:66")));
		ActivityController<ChoseDeviceActivity> chose = Robolectric.buildActivity(ChoseDeviceActivity.class).setup();
		chose.get().findViewById(R.id.chosenDevice_btn_connect).performClick();
		// Connect registers exactly one LE scan callback, and taking the screen through pause,
		// stop and destroy must remove it.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		chose.pause().stop().destroy();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// The list screen scans as it opens; its close icon and the end of its lifecycle must
		// leave no callback registered.
		ActivityController<DeviceManagerActivity> list = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
		list.get().findViewById(R.id.deviceManager_iv_close).performClick();
		list.pause().stop().destroy();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aBandAdvertising1632IsListedAs1632AndAnUnknownOneIsNotListed() {
		// The model bytes the bracelet advertises decide the row: 0x16, 0x32 gives the 1632 icon,
		// and 0, 0, 0x08 gives no row at all.
		bracelet.model = new byte[] { 0x16, 0x32, 0 };
		ListView lv = (ListView) Robolectric.buildActivity(DeviceManagerActivity.class).setup().get().findViewById(R.id.deviceManager_lv);
		// 1.5 s of looper time lets the scan fill the list.
		idle(1500);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(R.drawable.device_1632, shadowOf(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());

		bracelet.model = new byte[] { 0, 0, 0x08 };
		lv = (ListView) Robolectric.buildActivity(DeviceManagerActivity.class).setup().get().findViewById(R.id.deviceManager_lv);
		idle(1500);
		assertEquals(0, lv.getCount());
	}

	@Test
	public void withNoBraceletBoundOrBluetoothOffNothingReachesTheBracelet() {
		// home(null) removes the address, so Home toasts that no bracelet is bound.
		home(null);
		assertEquals(app.getString(R.string.No_binding_bracelet), ShadowToast.getTextOfLatestToast());
		// The address is stored only after Home has started, and Bluetooth is off, so the title
		// tap asks to turn Bluetooth on instead of connecting.
		sp().edit().putString("address", MAC).commit();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main.homeActivity.getView().findViewById(R.id.bt_titleview_right).performClick();
		android.support.v7.app.AlertDialog turnOn = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.turn_bluetooth_txt), ((TextView) turnOn.findViewById(android.R.id.message)).getText().toString());
		// Declining leaves Bluetooth off and toasts that it isn't open.
		turnOn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(app.getString(R.string.Bluetooth_is_not_open), ShadowToast.getTextOfLatestToast());

		// With no link, the restart, the factory reset and the hand change must write nothing, and
		// the reset must keep the local steps at 500.
		keepADay();
		View settings = settings();
		settings.findViewById(R.id.bt_about_restart).performClick();
		settings.findViewById(R.id.bt_about_resetFactory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settings.findViewById(R.id.rb_hand_left).performClick();
		idle(500);
		assertFalse(bracelet.isConnected());
		assertEquals(0, bracelet.written.size());
		assertEquals(500, stepsKept());
	}
}
