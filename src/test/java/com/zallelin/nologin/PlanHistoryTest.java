/*
 * Checks the Plan and Track screens of the main menu against daily totals and sleep slots written
 * straight into the database. setUp starts a StandInServer and binds bracelet MAC to user 123. It
 * then stores four totals: two of this week, last week's Sunday, and another bracelet's day.
 * tearDown clears the static HomeActivity.mDevice and the server property. A plan is either
 * written into preferences by plan() or made through SetPlanActivity, whose reminder push the
 * server collects in planPushes. The text and points helpers read results back from the views the
 * screens build.
 */
package com.zallelin.nologin;

import static com.zallelin.nologin.LinkSyncShareTest.openMenu;
import static com.zallelin.nologin.LinkSyncShareTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Jobs D1-D4 through the Plan and Track screens of the main menu: the plan's progress from the stored daily totals,
 * the plan wizard (its reminder to the stand-in server), and the weekly activity and sleep charts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanHistoryTest {

    /**
     * The bound bracelet: totals and slots under any other address must not count.
     */
    private static final String MAC = "C0:11:22:33:44:77";
    /** Monday .. next Monday of this week, as the app stores dates (yy-MM-dd). */
    private final String[] week = DateUtil.getTodayWeek(0);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        // mDevice is static and can stay set from an earlier test, so each test starts without a
        // device.
        HomeActivity.mDevice = null;
        prefs().edit().putString("user_id", "123").putString("address", MAC).commit();
        // Monday and Wednesday of this week, last week's Sunday, and another bracelet's Tuesday.
        total(MAC, week[0], 10000, 250.5f, 60, 2500);
        // With Monday's row, MAC's totals this week come to 25000 steps, 350.5 kcal, 210 minutes
        // and 4000 metres. These are the sums the plan and Track tests expect.
        total(MAC, week[2], 15000, 100, 150, 1500);
        // Its 9000 steps show only when Track steps back a week, as that week's last point.
        total(MAC, DateUtil.getNextWeek(week[0], 0)[6], 9000, 300, 45, 6000);
        // Another bracelet's Tuesday, which must never be added in.
        total("D0:00:00:00:00:01", week[1], 7000, 200, 30, 5000);
    }

    @After
    public void tearDown() {
        HomeActivity.mDevice = null;
        System.clearProperty("nologin.server");
        server.stop();
    }

    @Test
    public void planScreenShowsTheStepPlansProgressFromTheStoredTotals() {
        // 10000 steps a day on Sunday, Monday, Wednesday and Friday of this week: 4 plan days.
        plan(2, 1, 0, "0,1,3,5");
        MainFragmentActivity main = openMenu(R.id.button_menu_plan);

        // The target is 4 days × 10000 = 40000 against 25000 stored steps. The goal-time field
        // shows the steps done, and the calorie field shows the 15000 left.
        assertEquals("25000/40000", text(main, R.id.textView_sport_plan_step));
        assertEquals("25000", text(main, R.id.textView_goal_time));
        assertEquals("15000", text(main, R.id.textView_goal_caloir));
        RoundCornerProgressBar bar = (RoundCornerProgressBar) main.findViewById(R.id.myProgress_sport_plan_bottom);
        // A delta of 0: the bar's float max and progress must match exactly.
        assertEquals(40000, bar.getMax(), 0);
        assertEquals(25000, bar.getProgress(), 0);
    }

    @Test
    public void planTargetIsTheDailyGoalTimesThePlanDaysOfTheChosenWeekdays() {
        // Tomorrow's weekday digit, with Sunday 0, so the test can include or exclude tomorrow on
        // whatever day it runs.
        String tomorrow = String.valueOf(dayDigit(1));
        // Removing the digit leaves an empty place between commas, for example "0,1,,3,4,5,6" for
        // a Tuesday. The expected 18 = 3 × 6 shows six days are still counted.
        String allButTomorrow = "0,1,2,3,4,5,6".replace(tomorrow, "");

        // Time: 3 h a day on 6 days; 210 stored minutes are 3.5 h. Tomorrow is not a plan day.
        plan(0, 2, 0, allButTomorrow);
        MainFragmentActivity main = openMenu(R.id.button_menu_plan);
        // 210 minutes / 60 = 3.5 h done and 18 − 3.5 = 14.5 h left.
        assertEquals("3.5/18", text(main, R.id.textView_sport_plan_step));
        assertEquals("14.5", text(main, R.id.textView_goal_caloir));
        assertEquals(main.getString(R.string.rest_day), text(main, R.id.textView_plan_remind));

        // Calories: 300 a day on tomorrow's weekday only, once in the week; more than done leaves nothing to do.
        plan(1, 0, 0, tomorrow);
        main = openMenu(R.id.button_menu_plan);
        // Calories done, 250.5 + 100 = 350.5, exceed the 300 target, and the remainder shows 0.0
        // rather than a negative number.
        assertEquals("350.5/300", text(main, R.id.textView_sport_plan_step));
        assertEquals("0.0", text(main, R.id.textView_goal_caloir));
        assertEquals(main.getString(R.string.work_out_day), text(main, R.id.textView_plan_remind));

        // Distance: a typed goal (12 km) replaces the table's 5 km; 4000 stored metres are 4 km.
        plan(3, 1, 12, "0,1,3,5");
        main = openMenu(R.id.button_menu_plan);
        // 12 km × 4 days = 48 km target; 4000 m = 4.0 km done, leaving 44.0.
        assertEquals("4.0/48", text(main, R.id.textView_sport_plan_step));
        assertEquals("44.0", text(main, R.id.textView_goal_caloir));
        // Shown in miles, the stored kilometres and the goal turn into miles: 4 km are 2.5 mi, 48 km 29.8 mi.
        prefs().edit().putInt("DISTANCE_UNITMODE", 1).commit();
        main = openMenu(R.id.button_menu_plan);
        assertEquals("2.5/29.8", text(main, R.id.textView_sport_plan_step));
        // 27.3 mi is the 44 km still left, now shown in miles.
        assertEquals("27.3", text(main, R.id.textView_goal_caloir));
    }

    @Test
    @Config(qualifiers = "zh")
    public void inAChineseLocaleThePlanReminderAsksForChinesePushes() throws Exception {
        plan(2, 1, 0, "0,1,3,5");
        prefs().edit().putString("time", "07:30").commit();
        // The entry extra 1 opens the wizard at its date step, so one click on the button
        // completes the stored plan and sends the reminder.
        Intent dateStep = new Intent().putExtra("entry", 1);
        Robolectric.buildActivity(SetPlanActivity.class, dateStep).setup().get().findViewById(R.id.button_setplan).performClick();
        // The push arrives asynchronously, so the test polls for up to 100 × 50 ms = 5 s until the
        // server has recorded it.
        for (int i = 0; i < 100 && server.planPushes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("cn", server.planPushes.get(0).get("smsType"));
    }

    @Test
    public void wizardMakesAStepPlanThatThePlanScreenShowsAndRegistersItsReminder() throws Exception {
        // Installs bracelet J1751 at MAC; its stepGoal shows what the app writes to it.
        StandInBracelet bracelet = StandInBracelet.install("J1751", MAC);
        prefs().edit().putString("device_name", "J1751").commit();
        Common.userInfo.setDeviceType("1751");
        MainFragmentActivity main = openMenu(R.id.button_menu_plan);
        // Gives the bracelet time to connect before mDevice is checked.
        BraceletTest.idle(2000);
        assertTrue(HomeActivity.mDevice.isConnected());
        // The title bar's right button opens the wizard for a result, which is handed back to main
        // by hand at the end.
        main.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.bt_titleview_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SetPlanActivity wizard = Robolectric.buildActivity(SetPlanActivity.class, started.intent).setup().get();

        ((RadioGroup) wizard.findViewById(R.id.rg_setPlanChoice)).getChildAt(2).performClick();
        wizard.findViewById(R.id.button_setplan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup goals = (RadioGroup) wizard.findViewById(R.id.rg_setPlanGoal);
        assertTrue(goals.isShown());
        assertTrue(((TextView) goals.getChildAt(1)).getText().toString().contains("10000"));
        goals.getChildAt(1).performClick();
        wizard.findViewById(R.id.button_setplan).performClick();
        // After the goal step the button reads Complete, so the date step is the last one.
        assertEquals(wizard.getString(R.string.Complete), text(wizard, R.id.button_setplan));

        pickDate(wizard, R.id.tv_setPlanDate_start, week[0]);
        pickDate(wizard, R.id.tv_setPlanDate_end, week[6]);
        wizard.findViewById(R.id.tv_setPlanDate_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup days = (ViewGroup) wizard.findViewById(R.id.ll_setPlanDate_period);
        // Day views 0, 2 and 4 are Sunday, Tuesday and Thursday in the row's order.
        for (int day : new int[] {0, 2, 4}) {
            days.getChildAt(day).performClick();
        }
        wizard.findViewById(R.id.button_setplan).performClick();

        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        BraceletTest.idle(500);
        // The chosen goal reaches the connected bracelet.
        assertEquals(10000, bracelet.stepGoal);
        // The reminder: Sunday, Tuesday and Thursday as the push server numbers them (Monday 1 .. Sunday 7).
        for (int i = 0; i < 100 && server.planPushes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.planPushes.size());
        Map<String, String> push = server.planPushes.get(0);
        // The pushed dates are the stored yy-MM-dd dates with "20" put in front.
        assertEquals("20" + week[0], push.get("startDay"));
        assertEquals("20" + week[6], push.get("endDay"));
        assertEquals("2,4,7", push.get("week"));
        assertEquals("07:30", push.get("clock"));
        // The token is the device's JPush registration id.
        assertEquals(JPushInterface.getRegistrationID(wizard), push.get("token"));
        assertEquals("en", push.get("smsType"));

        // Back on the Plan screen: 10000 steps on 3 days of this week, 25000 done.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // 3 plan days × 10000 = 30000, and 25000 done leaves 5000.
        assertEquals("25000/30000", text(main, R.id.textView_sport_plan_step));
        assertEquals("5000", text(main, R.id.textView_goal_caloir));
    }

    @Test
    public void trackShowsThisWeeksAndLastWeeksDailySteps() {
        MainFragmentActivity main = openMenu(R.id.button_menu_track);
        View next = main.findViewById(R.id.button_history_next);

        // Point i is day i of this week from Monday. Only Monday's 10000 and Wednesday's 15000
        // belong to MAC; the other bracelet's Tuesday stays 0.
        assertEquals(Arrays.asList(10000f, 0f, 15000f, 0f, 0f, 0f, 0f), points(main, 1));
        assertEquals("25000", text(main, R.id.tv_history_steps));
        // Steps are the week's total. Calories and time are daily averages: 350.5 / 7 = 50.07
        // shows as 50.1, and 210 min / 7 = 30 min = 0.5 h.
        assertEquals("50.1", text(main, R.id.tv_history_caliore));
        assertEquals("0.5", text(main, R.id.tv_history_activitytime));
        // Next is off on the current week and comes on after stepping back.
        assertFalse(next.isEnabled());

        main.findViewById(R.id.button_history_prv).performClick();
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 9000f), points(main, 1));
        assertEquals("9000", text(main, R.id.tv_history_steps));
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals(Arrays.asList(10000f, 0f, 15000f, 0f, 0f, 0f, 0f), points(main, 1));
        assertFalse(next.isEnabled());

        // A swipe to the sleep page does what its tab does: the tab checked, the week's sleep shown (none here).
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_history_sleep)).isChecked());
        // The average-sleep field shows 0.0 because this test stores no sleep slots.
        assertEquals("0.0", text(main, R.id.tv_history_steps));
    }

    @Test
    public void trackSleepCreditsTheSleepBeforeNoonToTheNightBefore() {
        DbDao.getDBdao(RuntimeEnvironment.getApplication()).insertDatas(new ArrayList<SportData>(Arrays.asList(
                sleep(MAC, week[0], "03:00", 60, 0), // Sunday night of last week: not in this week
                sleep(MAC, week[1], "23:00", 30, 30), sleep(MAC, week[2], "02:00", 60, 30), // Tuesday night
                sleep(MAC, week[2], "13:00", 0, 30), // Wednesday nap
                sleep(MAC, week[7], "01:00", 45, 0), // Sunday night
                sleep("D0:00:00:00:00:01", week[3], "23:00", 60, 60))));
        MainFragmentActivity main = openMenu(R.id.button_menu_track);

        main.findViewById(R.id.rb_history_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tuesday gets its 23:00 slot (60 min) plus Wednesday's 02:00 slot (90 min), 2.5 h.
        // Wednesday keeps only its 13:00 nap, 0.5 h, and week[7]'s 01:00 slot gives Sunday 0.75 h.
        assertEquals(Arrays.asList(0f, 2.5f, 0.5f, 0f, 0f, 0f, 0.75f), points(main, 2));
        // Daily averages over the week: 225 minutes of sleep, 135 of them deep and 90 light, each under its label.
        assertEquals("0.5", text(main, R.id.tv_history_steps));
        assertEquals(main.getString(R.string.Average_sleep), text(main, R.id.tv_steps_display));
        assertEquals("0.3", text(main, R.id.tv_history_caliore));
        assertEquals(main.getString(R.string.Deep_Sleep), text(main, R.id.tv_cal_display));
        assertEquals("0.2", text(main, R.id.tv_history_activitytime));
        assertEquals(main.getString(R.string.Light_Sleep), text(main, R.id.tv_time_display));
    }

    /**
     * Writes one daily total through SportDetailDao; minutes go into setTime and metres into
     * setDistance.
     */
    private static void total(String address, String date, int steps, float calorie, int minutes, int metres) {
        SportData total = new SportData();
        total.setAddress(address);
        total.setDate(date);
        total.setSteps(steps);
        total.setCalorie(calorie);
        total.setTime(minutes);
        total.setDistance(metres);
        new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(total);
    }

    /**
     * One sleep slot of type 0 with deep and light minutes at an HH:mm start.
     */
    private static SportData sleep(String address, String date, String time, int deep, int light) {
        SportData slot = new SportData();
        slot.setAddress(address);
        slot.setDate(date);
        slot.setTime_bucket(time);
        slot.setDeepSleep(deep);
        slot.setLightSleep(light);
        slot.setType(0);
        return slot;
    }

    /** Stores a plan as the wizard does, over this week (Monday to Sunday). */
    private void plan(int type, int goal, int more, String period) {
        // The dates get "20" before the yy-MM-dd form, and period is a comma list of weekday
        // digits with Sunday 0.
        prefs().edit().putInt("plantype", type).putInt("plangoal", goal).putInt("planmore", more)
                .putString("startdate", "20" + week[0]).putString("enddate", "20" + week[6])
                .putString("period", period).commit();
    }

    /** Calendar.DAY_OF_WEEK - 1 (Sunday 0) of the day this many days from today. */
    private static int dayDigit(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        // For example, a Saturday gives 7 − 1 = 6.
        return day.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static void pickDate(Activity wizard, int field, String date) {
        wizard.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Splits yy-MM-dd into year 2000 + yy, the month minus 1 because DatePicker months start
        // at 0, and the day.
        picker.updateDate(2000 + Integer.parseInt(date.substring(0, 2)), Integer.parseInt(date.substring(3, 5)) - 1,
                Integer.parseInt(date.substring(6, 8)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field must then show the full date with its "20" prefix.
        assertEquals("20" + date, text(wizard, field));
    }

    /** The y values of the history chart of this section (1 activity, 2 sleep). */
    private static List<Float> points(MainFragmentActivity main, int section) {
        Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
        List<Float> ys = new ArrayList<Float>();
        for (Fragment page : history.getChildFragmentManager().getFragments()) {
            ViewGroup view = (ViewGroup) page.getView();
            // Each child page of the history fragment carries its section in the "postion"
            // argument; only the matching page's chart is read.
            if (page.getArguments().getInt("postion") == section) {
                // The chart is the page view's last child; the first line's y values are collected
                // in point order.
                LineChartView chart = (LineChartView) view.getChildAt(view.getChildCount() - 1);
                for (PointValue point : chart.getLineChartData().getLines().get(0).getValues()) {
                    ys.add(point.getY());
                }
            }
        }
        return ys;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
