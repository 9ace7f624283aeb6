/*
 * Robolectric tests that open every activity declared in the manifest and walk the first run after
 * a login, from choosing a device through the profile to the main screen and its sliding menu,
 * each against a StandInServer started on a free port. The Lookups shadow stands behind every
 * Activity the tests build and records each id whose findViewById returns null into one static
 * list. startServer empties that list and stopServer asserts it is still empty, so a missing view
 * fails the test even when the screen itself carried on with the null. firstRun and openMenu are
 * static helpers with package access that drive the screens through taps and looper idling.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every activity of the manifest opens, and the first run after a login leads through the device and profile
 * screens to the main screen, whose sliding menu shows each of its screens; no screen lacks a view it looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.Lookups.class)
public class ScreensTest {

    /** Notes each view id an activity looks up and its layout lacks. */
    @Implements(Activity.class)
    public static class Lookups extends ShadowActivity {
        /**
         * Static because Robolectric creates a separate shadow for each activity; it gathers
         * misses from every activity of a test and is emptied only in startServer.
         */
        static final List<String> missing = new ArrayList<>();
        /**
         * The real activity, injected by Robolectric, whose class name and resources name the
         * miss.
         */
        @RealObject Activity activity;

        @Implementation
        @Override
        protected View findViewById(int id) {
            // The normal lookup runs first and its result is returned unchanged, so a miss is only
            // recorded and the screen goes on as it would on a device.
            View view = super.findViewById(id);
            if (view == null) {
                // The entry name makes a readable entry such as "MainFragmentActivity lacks
                // button_sos"; getResourceEntryName throws for an id that is no resource at all.
                missing.add(activity.getClass().getSimpleName() + " lacks "
                        + activity.getResources().getResourceEntryName(id));
            }
            return view;
        }
    }

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, and the URL built from the port actually bound is published
        // as the nologin.server property before any activity is built.
        server = new StandInServer();
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        // Reset at the start of every test together with the miss record, since both are static
        // and outlive a single test.
        AppManager.getInstance().killAllActivity();
        Lookups.missing.clear();
    }

    @After
    public void stopServer() {
        // Cleanup comes before the assertion so a test with a missing view still stops its server;
        // comparing the list's text with "[]" makes the failure message name every miss.
        System.clearProperty("nologin.server");
        server.stop();
        assertEquals("[]", Lookups.missing.toString());
    }

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same preference file and key that firstRun writes, so the main screen starts as for
        // logged-in user 7.
        app.getSharedPreferences("zallelin_userinfo", 0).edit().putString("user_id", "7").commit();
        // The main screen loads the SOS contacts that the SOS screens list.
        Common.sosList = null;
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // The contacts arrive from a background request, so this polls at most 100 times 50 ms,
        // about 5 s, before asserting they came.
        for (int i = 0; i < 100 && Common.sosList == null; i++) Thread.sleep(50);
        assertNotNull(Common.sosList);
        // Every activity the package manager reports from the manifest; a newly declared activity
        // is opened here without changing the test, with no extras unless a branch below adds
        // them.
        ActivityInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : infos) {
            Intent intent = new Intent().setClassName(app, info.name);
            // The extras their callers give.
            if (info.name.endsWith(".ClockSettingActivity")) {
                // Takes the first clock WeekDao returns, so the database must hold at least one,
                // as get(0) throws on an empty list.
                intent.putExtra("clock", new WeekDao(app).findAllClocks().get(0));
            } else if (info.name.endsWith(".EditSOSActivity")) {
                SOSContacts contact = new SOSContacts();
                contact.setUname("Mum");
                contact.setPhone("86-13800000000");
                intent.putExtra("contact", contact);
            } else if (info.name.endsWith(".GpsMapHistoryActivity")) {
                GPSTrack track = new GPSTrack();
                track.setTime(Calendar.getInstance());
                intent.putExtra("track", track);
            } else if (info.name.endsWith(".HeartHistoryActivity")) {
                Bundle data = new Bundle();
                data.putSerializable("heart", new ArrayList<>());
                intent.putExtra("data", data);
            } else if (info.name.endsWith(".RecordPickerActivity")) {
                intent.putExtra("date", Calendar.getInstance());
            } else if (info.name.endsWith(".ReportActivity")) {
                intent.putExtra("filepath", app.getFilesDir() + "/ecg.txt");
            }
            try {
                // setup runs create, start, postCreate, resume and visible; idling the main looper
                // then runs whatever those steps posted.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                ShadowLooper.idleMainLooper();
            } catch (Throwable e) {
                // Any Throwable, errors included, is wrapped with the activity's class name so the
                // failing screen is named.
                throw new AssertionError(info.name + " does not open", e);
            }
        }
    }

    @Test
    public void theMenuShowsEachScreen() throws Exception {
        MainFragmentActivity main = firstRun("7");
        // items and screens are parallel arrays: tapping the i-th menu button must place an
        // instance of exactly the i-th class in home_framelayout.
        int[] items = {R.id.button_menu_plan, R.id.button_menu_track, R.id.button_menu_usersetting,
                R.id.button_menu_ota, R.id.button_menu_GPS, R.id.button_menu_home};
        Class<?>[] screens = {SportPlanActivity.class, HistoryActivity.class, UserinfoActivity.class,
                com.zallelin.nologin.dfu.OtaActivity.class, com.zallelin.nologin.gpstrack.GpsTrackFragment.class,
                HomeActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened from whichever screen the previous item showed, so the title
            // button of each screen is exercised in turn.
            openMenu(main);
            main.findViewById(items[i]).performClick();
            ShadowLooper.idleMainLooper();
            android.support.v4.app.Fragment shown =
                    main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
            // Compares classes for equality, so a subclass shown instead of the listed class
            // fails.
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
            if (shown instanceof HomeActivity || shown instanceof com.zallelin.nologin.gpstrack.GpsTrackFragment) {
                // the Bluetooth button at the right of the title
                assertTrue(shown.getView().findViewById(R.id.bt_titleview_right).isShown());
            }
        }
    }

    /** As a login leaves the app (the user id stored): no bracelet found, skip, save the profile: the main screen. */
    static MainFragmentActivity firstRun(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("zallelin_userinfo", 0).edit().putString("user_id", userId).commit();
        // Granted and enabled up front so the connect tap below meets neither a permission request
        // nor a disabled adapter.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An installed app is signed (the GPS screen logs its certificate's SHA-1); Robolectric's package is not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // As on a phone, the GPS screen's bindService reaches the app's StepService.
        Intent bind = new Intent(app, com.zallelin.nologin.gpstrack.stepcount.StepService.class);
        // The binder comes from a StepService really created and bound here, so the GPS screen
        // receives it when it binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), Robolectric
                .buildService(com.zallelin.nologin.gpstrack.stepcount.StepService.class, bind).create().get().onBind(bind));
        ChoseDeviceActivity chose = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        // Runs 21 s of posted work so the search ends without a bracelet and the not-found dialog
        // becomes the latest dialog.
        ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_btn_skip).performClick();
        // Each next screen is built from the intent its predecessor started, carrying whatever
        // extras that screen set.
        Intent next = shadowOf(chose).getNextStartedActivity();
        SetUserInfoActivity profile = Robolectric.buildActivity(SetUserInfoActivity.class, next).setup().get();
        profile.findViewById(R.id.bt_titleview_right).performClick();
        next = shadowOf(profile).getNextStartedActivity();
        // Saving the profile must start the main screen; any other target fails here rather than
        // later.
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the menu button at the left of the shown screen's title. */
    static void openMenu(MainFragmentActivity main) {
        // The search is limited to home_framelayout so the left title button of the fragment now
        // shown is tapped.
        main.findViewById(R.id.home_framelayout).findViewById(R.id.bt_titleview_left).performClick();
        // One second of posted work lets the menu finish opening before an item is tapped.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
