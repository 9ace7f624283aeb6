/*
 * Records GPS workouts through the app's GPS page and recording screens, then checks what is
 * stored, totalled, listed and drawn on the maps. walk feeds the bracelet's counts and fix feeds
 * location fixes through the shadow LocationManager, and both idle the looper so the app handles
 * them. The calls go in order: openGps opens the page, startWorkout opens the recording screen and
 * starts, and endAndClose ends, closes and resumes the main screen. Tracks are read back from the
 * shared DBHelper, which setUp empties, and positions are compared as counts of STEP north of LAT.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.gpstrack.GpsMapActivity;
import com.zallelin.nologin.gpstrack.GpsMapActivity_bak;
import com.zallelin.nologin.gpstrack.GpsMapHistoryActivity;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.gpstrack.LocationService;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.gpstrack.stepcount.StepService;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.server.StandInServer;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * GPS workouts, jobs H1-H4, from the main screen's GPS menu: the stand-in bracelet counts steps, calories, distance
 * and heart rate, the tester gives the location fixes through Robolectric's location manager. The app's language
 * picks the map: Google Maps in English, AMap in Chinese.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsWorkoutTest {
    /**
     * Not the address BraceletTest uses; the bracelet installed as J1632 answers at it.
     */
    static final String MAC = "AA:BB:CC:DD:EE:14";
    // Fixes 0.0001 degrees of latitude apart are 11 m apart.
    static final double LAT = 31.2300, LNG = 121.4700, STEP = 0.0001;
    Context app = RuntimeEnvironment.getApplication();
    StandInServer server;
    StandInBracelet bracelet;
    /**
     * main and gps are set by openGps and recording by startWorkout; the helpers read them, so
     * openGps must run first.
     */
    ActivityController<MainFragmentActivity> main;
    ActivityController<GpsMapActivity> recording;
    View gps;
    DBHelper db = DBHelper.getDbHelper(app);

    @Before
    public void setUp() throws Exception {
        HomeActivity.mDevice = null;
        server = new StandInServer();
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        // As on a phone: the app is signed (the GPS screen logs its certificate's hash), may use the location, and
        // bindService reaches its StepService.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0102") };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent bind = new Intent(app, StepService.class);
        // The binder of a created StepService is registered for this intent, so a bindService call
        // with it from the GPS page gets that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, StepService.class),
                Robolectric.buildService(StepService.class, bind).create().get().onBind(bind));
        bracelet = StandInBracelet.install("J1632", MAC);
        // The database helper outlives a test.
        db.deleteGpsTracks();
        db.deleteGpsTrackDetails();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nologin.server");
    }

    @Test
    public void workoutRecordedFromFixesShowsInTodaysTotalsTheMonthsHistoryAndOnItsMap() throws Exception {
        openGps(MAC);
        // Before any walking, today's steps read 0.
        assertEquals("0", text(gps, R.id.gps_tv_steps));
        // The page has bound the app's step counter service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getEnclosingClass() == GpsTrackFragment.class));
        // The bracelet's counters of the day so far are the baseline: the workout counts from zero.
        bracelet.walk(4000, 9000, 300);
        bracelet.heartRate = 88;
        // The heart rate set here is the one the recording screen and the stored track report.
        GpsMapActivity rec = startWorkout();
        fix(0);
        fix(0.3); // 3 m from the last point kept: dropped
        fix(1);
        // From the baseline the bracelet counts 30 steps, 260 calories and a distance of 12; on
        // this screen 12 shows as 0.12 km and 260 calories as 3.
        walk(30, 260, 12);
        assertEquals("0.12", text(rec, R.id.gpsMap_tv_distance));
        assertEquals("3", text(rec, R.id.gpsMap_tv_calories));
        assertEquals("88", text(rec, R.id.gpsMap_tv_hr));
        endAndClose(rec);

        // The track holds the raw counts, and its points are the fix at 0 (a segment start) and
        // the fix at 1, with the fix at 0.3 left out.
        GPSTrack track = db.getGPSTracks().get(0);
        assertEquals(30, track.getStep());
        assertEquals(260, track.getCalories());
        assertEquals(12, track.getDistance());
        assertEquals(88, track.getHr());
        assertEquals("0.0000 1, 1.0000 0", details(track));
        // Today's totals.
        assertEquals("30", text(gps, R.id.gps_tv_steps));
        // On the page the same 260 calories read 2.60.
        assertEquals("2.60", text(gps, R.id.gps_tv_calories));
        assertEquals("88", text(gps, R.id.gps_tv_hr));
        // The texts the circle draws, in order: its label, the value and the unit.
        assertEquals("[Today's distance, 0.12, km]", drawn(gps.findViewById(R.id.GpsStartPage_v_circle)).toString());

        // The month's history: a day's heading, then the track.
        ListView list = history();
        // One heading for today and one track row.
        assertEquals(2, list.getCount());
        assertEquals("Day " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                text(list.getAdapter().getView(0, null, list), R.id.lv_gps_dateindex_tv_date));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("0.12 km", text(row, R.id.lv_gps_gpsTrack_tv_distance));

        list.performItemClick(row, 1, 1);
        GpsMapHistoryActivity shown = BraceletTest.<GpsMapHistoryActivity>next(main.get()).get();
        // A one-element array lets the callback hand out the map; it is read right after
        // getMapAsync, so the callback has run by then.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown.getSupportFragmentManager().findFragmentById(R.id.gpsMapHistory_fl_googleMap))
                .getMapAsync(m -> map[0] = m);
        // One segment gives one polyline from 0 to 1, with start and end markers at its ends.
        assertEquals(1, map[0].getPolylines().size());
        assertEquals("0.0000, 1.0000", where(map[0].getPolylines().get(0).getPoints()));
        assertEquals("0.0000, 1.0000", where(List.of(map[0].getMarkers().get(0).getPosition(),
                map[0].getMarkers().get(1).getPosition())));
        assertEquals("0.12", text(shown, R.id.gpsMapHistory_tv_distance));
        assertEquals("30", text(shown, R.id.gpsMapHistory_tv_step));
        assertEquals("88", text(shown, R.id.gpsMapHistory_tv_hr));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void onTheAmapAPausedStretchIsLeftOutAndTheResumedFixesStartANewSegmentShownInMiles() throws Exception {
        // The app takes the unit from the bracelet when it connects.
        bracelet.distanceUnit = 1;
        openGps(MAC);
        GpsMapActivity rec = startWorkout();
        fix(0);
        fix(1);
        // 20 steps, 100 calories and a distance of 20 before the pause.
        walk(20, 100, 20);
        rec.findViewById(R.id.gps_gpsmap_iv_start).performClick(); // pause
        // The counts and the fix at 5 that arrive while paused are not kept.
        walk(50, 300, 30);
        fix(5);
        rec.findViewById(R.id.gps_gpsmap_iv_start).performClick(); // resume
        // After the resume the fix at 10 starts a new segment; the fix at 10.3 is 3 m away and
        // dropped, and the one at 11 is kept.
        fix(10);
        fix(10.3);
        fix(11);
        walk(10, 50, 12);
        // 0.32 km in miles.
        assertEquals("0.20", text(rec, R.id.gpsMap_tv_distance));
        assertEquals(rec.getString(R.string.history_mile), text(rec, R.id.gpsMap_tv_distanceUnit));
        AMap recMap = ((MapView) rec.findViewById(R.id.gps_mapview)).getMap();
        // Each segment is its own polyline, so the paused stretch from 1 to 10 is not drawn.
        assertEquals(2, recMap.getPolylines().size());
        assertEquals("0.0000, 1.0000", where(recMap.getPolylines().get(0).getPoints()));
        assertEquals("10.0000, 11.0000", where(recMap.getPolylines().get(1).getPoints()));
        endAndClose(rec);

        GPSTrack track = db.getGPSTracks().get(0);
        // Only the counts outside the pause are stored: 20 + 10 steps, 100 + 50 calories, 20 + 12
        // distance.
        assertEquals(30, track.getStep());
        assertEquals(150, track.getCalories());
        assertEquals(32, track.getDistance());
        assertEquals("0.0000 1, 1.0000 0, 10.0000 1, 11.0000 0", details(track));
        // In Chinese the circle draws the gps_str8 label with the mile unit.
        assertEquals("[" + app.getString(R.string.gps_str8) + ", 0.20, mile]",
                drawn(gps.findViewById(R.id.GpsStartPage_v_circle)).toString());

        ListView list = history();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        GpsMapHistoryActivity shown = BraceletTest.<GpsMapHistoryActivity>next(main.get()).get();
        AMap map = ((MapView) shown.findViewById(R.id.gpsMapHistory_mapView)).getMap();
        assertEquals("0.0000, 1.0000", where(map.getPolylines().get(0).getPoints()));
        assertEquals("10.0000, 11.0000", where(map.getPolylines().get(1).getPoints()));
        // The markers sit at the first segment's start and the last segment's end.
        assertEquals("0.0000, 11.0000", where(List.of(map.getMapScreenMarkers().get(0).getPosition(),
                map.getMapScreenMarkers().get(1).getPosition())));
        assertEquals("0.20", text(shown, R.id.gpsMapHistory_tv_distance));
        assertEquals(shown.getString(R.string.history_mile), text(shown, R.id.gpsMapHistory_tv_distanceUnit));
    }

    @Test
    public void tracksTooShortAreNotKept() throws Exception {
        openGps(MAC);
        GpsMapActivity rec = startWorkout();
        // The track row exists from the moment the workout starts; its id is kept to check that
        // its points are deleted too.
        int id = db.getGPSTracks().get(0).getId();
        fix(0);
        fix(1);
        // A distance of 9 is 0.09 km; ending the workout toasts GpsMap_str1 and deletes the track
        // and its points.
        walk(12, 40, 9);
        endAndClose(rec);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.GpsMap_str1)));
        assertTrue(db.getGPSTracks().isEmpty());
        assertTrue(db.getGPSTrackDetailById(id).isEmpty());

        // A workout paused and never ended (the app was closed) leaves a track of 0: the history drops it.
        rec = startWorkout();
        fix(0);
        rec.findViewById(R.id.gps_gpsmap_iv_start).performClick();
        // The recording screen is destroyed while paused, with End never pressed.
        recording.pause().stop().destroy();
        main.restart().resume();
        // The track stays stored until the history is opened; opening it deletes the track and
        // shows the no-info panel.
        assertEquals(1, db.getGPSTracks().size());
        assertFalse(history().isShown());
        assertTrue(db.getGPSTracks().isEmpty());
        assertTrue(gps.findViewById(R.id.gpsTrackHistory_ll_noInfo).isShown());
    }

    @Test
    public void startNeedsTheBraceletConnectedAndTheLocationOn() {
        openGps(null);
        View start = gps.findViewById(R.id.gps_btn_start);
        // Intents started while the page was built are cleared, so a null next intent below means
        // Start opened nothing.
        shadowOf(main.get()).clearNextStartedActivities();
        start.performClick();
        assertEquals(app.getString(R.string.gps_str23), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // With the GPS provider off, the location message appears even though no bracelet is
        // bound, and the system location settings are opened for result.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start.performClick();
        assertEquals(app.getString(R.string.gps_str24), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void onGoogleMapsTheFixesAreRecordedOnceTheUserGrantsTheLocation() throws Exception {
        openGps(MAC);
        // Denied when the recording screen starts, then granted and reported to it with request
        // code 1, as the system would report it after the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsMapActivity rec = startWorkout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        rec.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_GRANTED });
        fix(0);
        fix(1);
        // Fixes that arrive after the grant are stored.
        assertEquals("0.0000 1, 1.0000 0", details(db.getGPSTracks().get(0)));
        rec.findViewById(R.id.gps_gpsmap_iv_ending).performClick(); // its timer stops
    }

    @Test
    public void theOlderRecordingScreenLeavesThePauseOutAndStartsAgainAfterAnEnd() throws Exception {
        openGps(MAC);
        // GpsMapActivity_bak is built directly; its start button starts the workout with no page
        // before it.
        GpsMapActivity_bak rec = Robolectric.buildActivity(GpsMapActivity_bak.class).setup().get();
        View start = rec.findViewById(R.id.gps_gpsmap_iv_start);
        start.performClick();
        BraceletTest.idle(500);
        walk(20, 100, 20);
        start.performClick(); // pause
        walk(50, 300, 30);
        start.performClick(); // resume
        walk(10, 50, 12);
        // The paused counts are left out: a distance of 20 + 12 shows as 0.32.
        assertEquals("0.32", text(rec, R.id.gpsMap_tv_distance));
        rec.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
        assertEquals(32, db.getGPSTracks().get(0).getDistance());
        // After End, start begins a new workout whose distance counts from 0, so 15 shows as 0.15.
        start.performClick(); // a new workout
        BraceletTest.idle(500);
        walk(10, 50, 15);
        assertEquals("0.15", text(rec, R.id.gpsMap_tv_distance));
        rec.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theHistoryListsTheShownYearsMonthAndATrackEndingOnAResumeEndsThere() throws Exception {
        // A track from a year ago and one from today: only the shown year's month is listed, as a
        // heading and one row.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        stored(lastYear, "0s 1");
        // Today's track ends on a point flagged as a segment start, and its end marker sits at
        // that point, 10.
        stored(Calendar.getInstance(), "0s 1 10s");
        openGps(null);
        ListView list = history();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AMap map = ((MapView) BraceletTest.next(main.get()).get().findViewById(R.id.gpsMapHistory_mapView)).getMap();
        assertEquals("0.0000, 10.0000", where(List.of(map.getMapScreenMarkers().get(0).getPosition(),
                map.getMapScreenMarkers().get(1).getPosition())));
    }

    @Test
    public void onGoogleMapsAResumedTrackStartsWhereTheWorkoutStarted() {
        // Points 0 (a start), 1, 10 (a start) and 11; on Google Maps the markers sit at the
        // workout's first point and at its last.
        GPSTrack track = stored(Calendar.getInstance(), "0s 1 10s 11");
        // The track reaches the map screen as the "track" extra, without going through the history
        // list.
        GpsMapHistoryActivity shown = Robolectric.buildActivity(GpsMapHistoryActivity.class,
                new Intent(app, GpsMapHistoryActivity.class).putExtra("track", track)).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown.getSupportFragmentManager().findFragmentById(R.id.gpsMapHistory_fl_googleMap))
                .getMapAsync(m -> map[0] = m);
        assertEquals("0.0000, 11.0000", where(List.of(map[0].getMarkers().get(0).getPosition(),
                map[0].getMarkers().get(1).getPosition())));
    }

    @Test
    public void theLocationServiceStartedTwiceStopsListeningWhenDestroyed() {
        // Started twice and then destroyed; afterwards no GPS location request may be left.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A stored track of 0.50 km: its points in 11 m steps north, "s" marking a segment's start. */
    GPSTrack stored(Calendar time, String points) {
        GPSTrack track = new GPSTrack();
        track.setTime(time);
        // The returned track is used from here on, since its id keys the points added below.
        track = db.addGPSTrack(track);
        // A distance of 50, shown as 0.50 km.
        track.setDistance(50);
        db.updateGPSTrack(track);
        for (String p : points.split(" ")) {
            GPSTrackDetail d = new GPSTrackDetail();
            d.setId(track.getId());
            // "10s" gives latitude LAT + 10 × STEP = 31.2310 with start flag 1; "1" gives 31.2301
            // with flag 0.
            d.setLatitude(LAT + Double.parseDouble(p.replace("s", "")) * STEP);
            d.setLongitude(LNG);
            d.setIsStart(p.endsWith("s") ? 1 : 0);
            db.addGPSTrackDetail(d);
        }
        return track;
    }

    /** Logged in with this bracelet bound (or none), as the app starts: Home connects; then the menu's GPS page. */
    void openGps(String address) {
        // A null address removes the key, so openGps(null) opens the page with no bracelet bound.
        app.getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE).edit().putString("user_id", "7")
                .putString("address", address).commit();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Two seconds of looper time for Home to connect to the bracelet.
        BraceletTest.idle(2000);
        main.get().findViewById(R.id.bt_titleview_left).performClick();
        // The menu's GPS button replaces Home in home_framelayout with the GPS page, whose view is
        // kept in gps.
        main.get().findViewById(R.id.button_menu_GPS).performClick();
        BraceletTest.idle(1000);
        gps = main.get().getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
    }

    /** Start on the start page opens the recording screen; its start button starts the workout. */
    GpsMapActivity startWorkout() throws Exception {
        gps.findViewById(R.id.gps_btn_start).performClick();
        // The main screen is paused and stopped as it would be behind the recording screen;
        // endAndClose restarts and resumes it.
        main.pause().stop();
        // The controller is kept in recording so a test can end the screen's lifecycle itself.
        recording = BraceletTest.next(main.get());
        GpsMapActivity rec = recording.get();
        rec.findViewById(R.id.gps_gpsmap_iv_start).performClick();
        BraceletTest.idle(500);
        return rec;
    }

    /** End, then close (the bracelet leaves real-time mode), back to the GPS page. */
    void endAndClose(GpsMapActivity rec) {
        rec.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
        rec.findViewById(R.id.gpsMap_tv_close).performClick();
        BraceletTest.idle(500);
        assertTrue(rec.isFinishing());
        assertFalse(bracelet.realTime);
        // Restarting the main screen brings back the GPS page, so its totals and history show the
        // new track.
        main.restart().resume();
        BraceletTest.idle(500);
    }

    ListView history() {
        // The right side of the page's switch shows the history list.
        gps.findViewById(R.id.gpsTrack_switchView_tv_right).performClick();
        BraceletTest.idle(500);
        return (ListView) gps.findViewById(R.id.gpsTrackHistory_lv);
    }

    /** Walking with the bracelet: its counters grow and it sends them. */
    void walk(int steps, int calories, int distance) {
        // The counts add to the bracelet's counters; the idle lets the app handle what the
        // bracelet sends.
        bracelet.walk(steps, calories, distance);
        BraceletTest.idle(500);
    }

    /** A fix this many 11 m steps north of the start, 6 s after the last one. */
    void fix(double steps) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT + steps * STEP);
        fix.setLongitude(LNG);
        // Both the wall-clock time and the elapsed-realtime stamp are set on the fix.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the listeners registered for the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        BraceletTest.idle(6000);
    }

    /** The stored points as steps north of the start, each with its segment-start flag. */
    String details(GPSTrack track) {
        List<String> points = new ArrayList<>();
        for (GPSTrackDetail d : db.getGPSTrackDetailById(track.getId())) {
            // Every point lies on LNG; only the latitude varies.
            assertEquals(LNG, d.getLongitude(), 1e-9);
            // Latitude 31.2301 gives (31.2301 − 31.2300) / 0.0001 = 1.0000, printed with its flag
            // as "1.0000 0".
            points.add(String.format("%.4f %d", (d.getLatitude() - LAT) / STEP, d.getIsStart()));
        }
        return String.join(", ", points);
    }

    /** Map points (AMap or Google) as steps north of the start. */
    static String where(List<?> points) {
        List<String> steps = new ArrayList<>();
        for (Object p : points) {
            // The AMap and Google LatLng are separate classes; any other point type throws
            // ClassCastException.
            double lat = p instanceof com.amap.api.maps.model.LatLng ? ((com.amap.api.maps.model.LatLng) p).latitude
                    : ((com.google.android.gms.maps.model.LatLng) p).latitude;
            steps.add(String.format("%.4f", (lat - LAT) / STEP));
        }
        return String.join(", ", steps);
    }

    static String text(Object in, int id) {
        // Takes either a view or an activity and reads the text of the TextView with this id
        // inside it.
        return ((TextView) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id)))
                .getText().toString();
    }

    /** The texts a view draws. */
    static List<String> drawn(View view) {
        final List<String> texts = new ArrayList<>();
        // A Canvas subclass records every string passed to drawText(String, float, float, Paint);
        // other drawText overloads are not captured. The view must already be laid out, since
        // createBitmap rejects a width or height of 0.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
