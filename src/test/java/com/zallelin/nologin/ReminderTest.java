package com.zallelin.nologin;

import static com.zallelin.nologin.BraceletTest.MAC;
import static com.zallelin.nologin.BraceletTest.idle;
import static com.zallelin.nologin.bracelet.StandInBracelet.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.NotificationListener;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * Jobs I1-I6 from Settings' Reminders with the stand-in bracelet: the five alarms read and set, one switched off and
 * on, the activity reminder, incoming calls, SMS and app notifications forwarded behind their switches; then the
 * screens' checks (no weekday, notification access missing).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Installed fresh in each setUp; it records every frame the app writes in bracelet.written.
	 */
	StandInBracelet bracelet;
	StandInServer server;
	MainFragmentActivity main;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// These statics outlive a single test, so each run starts with no device chosen.
		HomeActivity.mDevice = null;
		Tools.isChoice = false;
		// Contacts, phone state and SMS access are granted up front, so the call and SMS tests
		// depend only on the reminder switches.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
		server = new StandInServer();
		// Port 0 picks a free port, read back through getPort for the server address.
		server.start(0);
		System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
		bracelet = StandInBracelet.install("J1751", MAC);
		LinkSyncShareTest.prefs().edit().putString("user_id", "7").putString("address", MAC).commit();
		// Matches the 1751 model installed above; tearDown clears it again.
		Common.userInfo.setDeviceType("1751");
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(2000);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("nologin.server");
		// The device type lives in the static Common.userInfo, so leaving it set would carry into
		// the next test.
		Common.userInfo.setDeviceType("");
	}

	/** Settings → Reminders, from Home's menu. */
	RemindActivity remind() throws Exception {
		main.homeActivity.getView().findViewById(R.id.bt_titleview_left).performClick();
		main.findViewById(R.id.button_menu_usersetting).performClick();
		// The menu's page swap must settle before the page's Reminders button can be tapped.
		idle(1000);
		main.findViewById(R.id.button_userinfo_sport).performClick();
		return BraceletTest.<RemindActivity>next(main).get();
	}

	/** Reminders → Alarms: the list reads the five alarms from the bracelet. */
	ActivityController<ClockActivity> alarms() throws Exception {
		RemindActivity remind = remind();
		remind.findViewById(R.id.button_remind_set).performClick();
		// The five alarm reads are already written when this returns.
		return BraceletTest.next(remind);
	}

	/** The frames the app wrote with this command byte, in order. */
	List<byte[]> frames(int command) {
		List<byte[]> frames = new ArrayList<>();
		for (byte[] frame : bracelet.written) {
			// The first byte is masked to unsigned so commands of 0x80 and above still match; the
			// list keeps write order.
			if ((frame[0] & 0xff) == command) {
				frames.add(frame);
			}
		}
		return frames;
	}

	/** Taps the day's check box in a weekday list (its rows off screen are built as the list builds them). */
	static void tapDay(ListView days, int day) {
		// A row built with no convertView is a fresh view, so its check box works even for
		// positions the list never laid out.
		days.getAdapter().getView(day, null, days).findViewById(R.id.checkBox_week_item).performClick();
	}

	String rowText(ListView list, int position, int id) {
		return HeartRateTest.text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void anAlarmSetOnTheScreenReachesTheBracelet() throws Exception {
		bracelet.alarms[1] = "2 12:15 0111110";
		ActivityController<ClockActivity> clocks = alarms();
		// One read frame per alarm.
		assertEquals(5, frames(0x24).size());
		ListView list = (ListView) clocks.get().findViewById(R.id.listView_clock);
		// Never set on the bracelet (07:00, no day): the list's default time, every day.
		assertEquals("08:30", rowText(list, 0, R.id.textView_clockitem_time));
		assertEquals("12:15", rowText(list, 1, R.id.textView_clockitem_time));
		assertEquals("Mon Tue Wed Thu Fri", rowText(list, 1, R.id.textView_clockitem_week));

		// Row 0 starts with all seven days, so tapping days 0 and 6 below leaves Monday to Friday.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent edit = shadowOf(clocks.get()).getNextStartedActivity();
		ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class, edit).setup().get();
		TimePicker picker = (TimePicker) setting.findViewById(R.id.timePicker_clocksetting);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(45);
		ListView days = (ListView) setting.findViewById(R.id.listView_clocksetting);
		tapDay(days, 0);
		tapDay(days, 6);
		setting.findViewById(R.id.rb_alarm_med).performClick();
		setting.findViewById(R.id.bt_titleview_right).performClick();
		assertTrue(setting.isFinishing());
		// Robolectric does not route the result back, so the setting screen's result code is
		// passed to the list by hand.
		shadowOf(clocks.get()).receiveResult(edit, shadowOf(setting).getResultCode(), null);
		idle(1000);

		// Hours and minutes go as their decimal digits in hex, so 07:45 is 0x07, 0x45; the seven
		// day flags run Sunday to Saturday.
		assertArrayEquals(reply(0x23, 0, 2, 0x07, 0x45, 0, 1, 1, 1, 1, 1, 0), frames(0x23).get(0));
		assertEquals("2 07:45 0111110", bracelet.alarms[0]);
		assertEquals("07:45", rowText(list, 0, R.id.textView_clockitem_time));
		clocks.get().finish();
		Clock kept = new WeekDao(app).findAllClocks().get(0);
		// The database keeps the days as digits, 12345 for Monday to Friday, next to type 2 and
		// flag 1.
		assertEquals("07:45 12345 2 1", kept.getTime() + " " + kept.getDay() + " " + kept.getType() + " " + kept.getFlag());
	}

	@Test
	public void anAlarmsSwitchTurnsItOffAndOnAtTheBracelet() throws Exception {
		bracelet.alarms[1] = "3 12:15 0111110";
		ListView list = (ListView) alarms().get().findViewById(R.id.listView_clock);
		// getChildAt needs the laid-out row, which setup provides.
		ShSwitchView on = (ShSwitchView) list.getChildAt(1).findViewById(R.id.shSwitchView_clock_item);
		assertTrue(on.isOn());

		on.performClick();
		SosTest.until(() -> frames(0x23).size() == 1);
		assertArrayEquals(reply(0x23, 1, 0, 0x12, 0x15, 0, 1, 1, 1, 1, 1, 0), frames(0x23).get(0));
		SosTest.until(() -> "0 12:15 0111110".equals(bracelet.alarms[1]));
		// The database flag follows the switch: 0 when off and 1 when back on.
		assertEquals(0, new WeekDao(app).findAllClocks().get(1).getFlag());

		// Back on, with the row's type as the list keeps it (an alarm, never changed here).
		on.performClick();
		SosTest.until(() -> frames(0x23).size() == 2);
		SosTest.until(() -> "1 12:15 0111110".equals(bracelet.alarms[1]));
		assertEquals(1, new WeekDao(app).findAllClocks().get(1).getFlag());
	}

	@Test
	public void theActivityReminderIsReadFromTheBraceletAndTheChangeReachesIt() throws Exception {
		// 0x3E sets bits 1 to 5, which the screen shows as Mon to Fri.
		bracelet.activityTimes = "08:00-20:00";
		bracelet.activityDays = 0x3E;
		bracelet.activityInterval = 60;
		bracelet.activitySteps = 300;
		RemindActivity remind = remind();
		remind.findViewById(R.id.button_remind_sport).performClick();
		ActivityTimeAlarmActivity screen = BraceletTest.<ActivityTimeAlarmActivity>next(remind).get();
		// One 0x26 read when the screen opens.
		assertEquals(1, frames(0x26).size());
		assertEquals("08:00", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_start));
		assertEquals("20:00", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_end));
		assertEquals("60", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_remind));
		assertEquals("300", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_step));
		assertEquals("Mon Tue Wed Thu Fri ", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_period));

		// The interval wheel opens on the bracelet's 60 and saving it keeps 60.
		screen.findViewById(R.id.textView_activityalarm_remind).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving the interval wheel without turning it keeps 60.
		dialog.findViewById(R.id.button_activity_save).performClick();
		assertEquals("60", HeartRateTest.text(screen.getWindow().getDecorView(), R.id.textView_activityalarm_remind));

		// Sunday added in the day list.
		screen.findViewById(R.id.textView_activityalarm_period).performClick();
		ListView days = (ListView) dialog.findViewById(R.id.list_activityalarm);
		// Day 0 is Sunday; adding it turns 0x3E into 0x3F.
		tapDay(days, 0);
		dialog.findViewById(R.id.button_activity_save).performClick();
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle(500);

		// Times go as hex-coded digits, then days 0x3F and interval 60, then the steps low byte
		// first: 300 = 0x012C, so 0x2C, 0x01.
		assertArrayEquals(reply(0x25, 0x08, 0x00, 0x20, 0x00, 0x3F, 60, 0x2C, 0x01), frames(0x25).get(0));
		assertEquals(0x3F, bracelet.activityDays);
		assertTrue(screen.isFinishing());
		// Preferences keep the day names and the interval as text.
		assertEquals("Sun Mon Tue Wed Thu Fri ", LinkSyncShareTest.prefs().getString("activity_period", null));
		assertEquals("60", LinkSyncShareTest.prefs().getString("activity_time", null));
	}

	@Test
	public void theActivityReminderSavedUntouchedSendsTheDaysShownWhenTheBraceletDoesNotAnswer() throws Exception {
		LinkSyncShareTest.prefs().edit().putString("activity_starttime", "08:00").putString("activity_enddate", "20:00")
				.putString("activity_time", "60").putString("activity_step", "300").putString("activity_period", "Mon Wed ").commit();
		// With no answer to 0x26, the screen only has the saved preferences to show.
		bracelet.on(0x26, f -> null);
		RemindActivity remind = remind();
		remind.findViewById(R.id.button_remind_sport).performClick();
		ActivityTimeAlarmActivity screen = BraceletTest.<ActivityTimeAlarmActivity>next(remind).get();
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle(500);
		// "Mon Wed " becomes bits 1 and 3, 0b0001010.
		assertArrayEquals(reply(0x25, 0x08, 0x00, 0x20, 0x00, 0b0001010, 60, 0x2C, 0x01), frames(0x25).get(0));
	}

	@Test
	public void anIncomingCallReachesTheBraceletWhileItsSwitchIsOn() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The broadcast carries the number as its incoming_number extra, while the shadow
		// telephony state below says ringing.
		Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "13800000000");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
		app.sendBroadcast(ringing);
		idle(500);
		// With the phone switch still off, no 0x4D frame is sent.
		assertEquals(0, frames(0x4D).size());

		((ShSwitchView) remind().findViewById(R.id.shSwitchView_phone)).performClick();
		// The switch turned on just before lets the same broadcast through.
		app.sendBroadcast(ringing);
		idle(500);
		// The number (no contact has it) padded with spaces to 24 bytes, in two halves.
		assertArrayEquals(reply(0x4D, 0x00, 24, '1', '3', '8', '0', '0', '0', '0', '0', '0', '0', '0', ' '), frames(0x4D).get(0));
		assertArrayEquals(reply(0x4D, 0x10, 24, ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '), frames(0x4D).get(1));
		// Answered or hung up: the 1751 hears 4D FF.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle(500);
		// The idle state closes the call on the bracelet with the short 0x4D 0xFF frame.
		assertArrayEquals(reply(0x4D, 0xFF), frames(0x4D).get(2));
	}

	@Test
	public void anIncomingSmsReachesTheBraceletWhileItsSwitchIsOn() throws Exception {
		// A GSM SMS-DELIVER from 13800000000 saying "Hi" (7-bit).
		byte[] pdu = { 0x00, 0x04, 0x0B, (byte) 0x81, 0x31, 0x08, 0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x00,
				0x62, 0x21, 0x71, 0x50, 0x00, 0x00, 0x00, 0x02, (byte) 0xC8, 0x34 };
		// The PDU goes in the pdus extra, as an array holding one message.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu });
		app.sendBroadcast(sms);
		idle(500);
		// The SMS switch is not on yet, so nothing is sent.
		assertEquals(0, frames(0x4D).size());

		((ShSwitchView) remind().findViewById(R.id.shSwitchView_sms)).performClick();
		app.sendBroadcast(sms);
		idle(500);
		// SMS frames use 0x02 and 0x12 where calls use 0x00 and 0x10; the sender is followed by
		// ':' and the text, padded to 24 bytes.
		assertArrayEquals(reply(0x4D, 0x02, 24, '1', '3', '8', '0', '0', '0', '0', '0', '0', '0', '0', ':'), frames(0x4D).get(0));
		assertArrayEquals(reply(0x4D, 0x12, 24, 'H', 'i', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '), frames(0x4D).get(1));
	}

	@Test
	public void appNotificationsReachTheBraceletBehindTheirSwitchesAtMostOnceASecond() throws Exception {
		// Naming the listener in enabled_notification_listeners is what makes the app treat
		// notification access as granted.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationListener.class).flattenToString());
		((ShSwitchView) remind().findViewById(R.id.shSwitchView_remind_whatsapp)).performClick();
		// The service is built directly, so its callback can be fed notifications.
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

		// The listener times the second on the wall clock: "Yo" comes within it and is dropped.
		listener.onNotificationPosted(posted("com.whatsapp", "Hi"));
		listener.onNotificationPosted(posted("com.whatsapp", "Yo"));
		idle(500);
		// App notifications use 0x04 with the text's length, 2, instead of a padded 24.
		assertArrayEquals(reply(0x4D, 0x04, 2, 'H', 'i'), frames(0x4D).get(0));
		assertEquals(1, frames(0x4D).size());
		// A second later, an app whose switch is off (LINE): nothing.
		Thread.sleep(1000);
		// LINE's switch was never turned on.
		listener.onNotificationPosted(posted("jp.naver.line.android", "Hey"));
		idle(500);
		assertEquals(1, frames(0x4D).size());
		// Nothing forwarded (no ticker text, an unwatched app) starts no second: "Ok" right after goes.
		listener.onNotificationPosted(posted("com.whatsapp", null));
		listener.onNotificationPosted(posted("com.example.mail", "Mail"));
		listener.onNotificationPosted(posted("com.whatsapp", "Ok"));
		idle(500);
		// Only "Ok" was forwarded after "Hi", two frames in all.
		assertEquals(2, frames(0x4D).size());
		assertArrayEquals(reply(0x4D, 0x04, 2, 'O', 'k'), frames(0x4D).get(1));
	}

	@Test
	public void longNamesFitTheirFrames() throws Exception {
		// With no contact, the sender's number or address is the name: 14 bytes for the 7 frames.
		byte[] name = "+8613800000000".getBytes();
		// With 7 as the first argument both return a frame; its 14 name bytes sit at offsets 2 to
		// 15, so the frame is 16 bytes.
		byte[] call = SendData.phoneAlarm(7, TelephonyManager.CALL_STATE_RINGING, "+8613800000000", app);
		byte[] sms = SendData.smsAlarm(7, "+8613800000000", "Hi", app);
		assertEquals(16, call.length);
		assertArrayEquals(name, Arrays.copyOfRange(call, 2, 16));
		assertArrayEquals(name, Arrays.copyOfRange(sms, 2, 16));
		// An SMS name is cut to 20 bytes, as a caller's is, and leaves room for ':' and the text.
		SendData.smsAlarm(0, "ann.lee.smith@mail.example", "Hi", app);
		idle(500);
		assertArrayEquals(reply(0x4D, 0x02, 24, 'a', 'n', 'n', '.', 'l', 'e', 'e', '.', 's', 'm', 'i', 't'), frames(0x4D).get(0));
		assertArrayEquals(reply(0x4D, 0x12, 24, 'h', '@', 'm', 'a', 'i', 'l', '.', 'e', ':', 'H', 'i', ' '), frames(0x4D).get(1));
	}

	static StatusBarNotification posted(String app, String ticker) {
		// Only the ticker text is set; a null ticker gives a notification with nothing to forward.
		Notification notification = new Notification();
		notification.tickerText = ticker;
		// The package also serves as the op package, with id 1, uid 10001 and the current time as
		// the post time.
		return new StatusBarNotification(app, app, 1, null, 10001, 0, notification, Process.myUserHandle(), null,
				System.currentTimeMillis());
	}

	@Test
	public void screensRefuseAnAlarmWithoutADayAndAppSwitchesWithoutNotificationAccess() throws Exception {
		RemindActivity remind = remind();
		remind.findViewById(R.id.button_remind_set).performClick();
		ClockActivity clocks = BraceletTest.<ClockActivity>next(remind).get();
		ListView list = (ListView) clocks.findViewById(R.id.listView_clock);
		list.performItemClick(list.getChildAt(2), 2, 2);
		ClockSettingActivity setting = BraceletTest.<ClockSettingActivity>next(clocks).get();
		ListView days = (ListView) setting.findViewById(R.id.listView_clocksetting);
		for (int i = 0; i < 7; i++) {
			tapDay(days, i);
		}
		setting.findViewById(R.id.bt_titleview_right).performClick();
		assertEquals(app.getString(R.string.new_string9), ShadowToast.getTextOfLatestToast());
		// The refusal keeps the setting screen open.
		assertFalse(setting.isFinishing());

		ShSwitchView whatsapp = (ShSwitchView) remind.findViewById(R.id.shSwitchView_remind_whatsapp);
		// Without notification access the switch stays off, the preference stays false and a
		// dialog offers the settings page.
		whatsapp.performClick();
		idle(500);
		assertFalse(whatsapp.isOn());
		assertFalse(LinkSyncShareTest.prefs().getBoolean("WHATSAPP_ENABLE", false));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.enable_notify_title), shadowOf(dialog).getTitle().toString());
		// Cleared so that the positive button's intent is the next one seen.
		shadowOf(remind).clearNextStartedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(remind).getNextStartedActivity().getAction());
	}
}
