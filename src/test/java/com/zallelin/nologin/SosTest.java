/*
 * Robolectric tests of the SOS contacts: listing, adding, editing and deleting them through
 * SOSActivity, AddSOSActivity and EditSOSActivity against a StandInServer whose sosContacts map
 * the tests seed and inspect, plus the alarm sent when StandInBracelet raises one and two pairs of
 * overlapping SOSHttpUtils calls. setUp starts the server on a free port, stores user 123 and
 * device type 1638, and clears the static Common.sosList and HomeActivity.mDevice so nothing leaks
 * between tests. openSos reaches the list through LinkSyncShareTest.openSettings and
 * BraceletTest.next and keeps its controller in sosScreen for back. until pumps the main looper
 * while background requests finish.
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
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.SOSHttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
 * Jobs J1-J4 (the SOS contacts of a bound 1638 bracelet, from Settings) through the screens against the stand-in
 * server, the screens' checks, and J5 (the bracelet's SOS alarm) with the stand-in bracelet.
 */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    private StandInServer server;
    /**
     * Set by each openSos and used by back, so it always refers to the list screen opened last.
     */
    private ActivityController<SOSActivity> sosScreen;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        // User 123 is the uid that most contact() calls store, so only those rows belong to the
        // logged-in user.
        LinkSyncShareTest.prefs().edit().putString("user_id", "123").commit();
        // The device type its doc ties to the SOS button in Settings; tearDown resets it because
        // Common.userInfo is static.
        Common.userInfo.setDeviceType("1638");
        Common.sosList = null;
        HomeActivity.mDevice = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("nologin.server");
        server.stop();
        Common.userInfo.setDeviceType("");
    }

    @Test
    public void settingsListsTheUsersContactsFromTheServer() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        contact(123, "Dad", "0852-91234567");
        // Eve belongs to user 456, so the list for user 123 must hold only Mum and Dad, Mum first.
        contact(456, "Eve", "0001-5550100");
        ListView list = (ListView) openSos().findViewById(R.id.sos_lv);
        assertEquals(2, list.getCount());
        assertEquals("Mum", row(list, 0, R.id.lv_sos_tv_name));
        assertEquals("0086-13800000000", row(list, 0, R.id.lv_sos_tv_phone));
        assertEquals("Dad", row(list, 1, R.id.lv_sos_tv_name));
    }

    @Test
    public void addAContactWithAnotherCountryCode() throws Exception {
        SOSActivity sos = openSos();
        sos.findViewById(R.id.sos_tv_add).performClick();
        AddSOSActivity add = BraceletTest.<AddSOSActivity>next(sos).get();
        add.findViewById(R.id.addSOS_tv_phoneArea).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("852", ((TextView) add.findViewById(R.id.addSOS_tv_phoneArea)).getText().toString());
        type(add, R.id.addSOS_et_phone, "91234567");
        type(add, R.id.addSOS_et_uname, "Mum");
        add.findViewById(R.id.bt_titleview_right).performClick();
        // Saving runs a request off the main thread, so until waits for the screen to finish
        // before the toast is checked.
        until(add::isFinishing);
        assertEquals(add.getString(R.string.sos_string10), ShadowToast.getTextOfLatestToast());

        assertEquals(1, server.sosContacts.size());
        Map<String, Object> kept = server.sosContacts.values().iterator().next();
        assertEquals(123, kept.get("uid"));
        assertEquals("Mum", kept.get("uname"));
        // The stored phone joins the chosen area, padded to four digits as 0852, and the typed
        // number with a dash.
        assertEquals("0852-91234567", kept.get("phone"));
        // back resumes the list screen, which must now show the contact held by the server.
        ListView list = (ListView) back().findViewById(R.id.sos_lv);
        assertEquals(1, list.getCount());
        assertEquals("Mum", row(list, 0, R.id.lv_sos_tv_name));
    }

    @Test
    public void editAContact() throws Exception {
        int id = contact(123, "Mum", "0086-13800000000");
        SOSActivity sos = openSos();
        EditSOSActivity edit = tapRow(sos);
        // The stored 0086-13800000000 is split for editing: area 86 without its leading zeros, and
        // the number after the dash.
        assertEquals("86", ((TextView) edit.findViewById(R.id.addSOS_tv_phoneArea)).getText().toString());
        assertEquals("13800000000", ((EditText) edit.findViewById(R.id.addSOS_et_phone)).getText().toString());
        assertEquals("Mum", ((EditText) edit.findViewById(R.id.addSOS_et_uname)).getText().toString());
        type(edit, R.id.addSOS_et_phone, "13900000000");
        type(edit, R.id.addSOS_et_uname, "Mother");
        edit.findViewById(R.id.bt_titleview_right).performClick();
        until(edit::isFinishing);
        assertEquals(edit.getString(R.string.sos_string11), ShadowToast.getTextOfLatestToast());

        assertEquals(1, server.sosContacts.size());
        assertEquals("Mother", server.sosContacts.get(id).get("uname"));
        assertEquals("0086-13900000000", server.sosContacts.get(id).get("phone"));
        // The uid is unchanged, so an edit keeps the contact with its owner.
        assertEquals(123, server.sosContacts.get(id).get("uid"));
        assertEquals("Mother", row((ListView) back().findViewById(R.id.sos_lv), 0, R.id.lv_sos_tv_name));
    }

    @Test
    public void anEditThatNeverReachesTheServerLeavesTheScreenOpen() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        EditSOSActivity edit = tapRow(openSos());
        // With the server gone the save request fails; after a second of waiting and running
        // posted work, the screen must still be open.
        server.stop();
        edit.findViewById(R.id.bt_titleview_right).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deleteAContact() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        // contact() numbers them from the map's size, so Mum is 100 and Dad 101; tapRow opens Mum,
        // so only Dad may remain.
        int dad = contact(123, "Dad", "0852-91234567");
        SOSActivity sos = openSos();
        EditSOSActivity edit = tapRow(sos);
        edit.findViewById(R.id.editSOS_btn_delete).performClick();
        until(edit::isFinishing);
        assertEquals(1, server.sosContacts.size());
        assertTrue(server.sosContacts.containsKey(dad));
        ListView list = (ListView) back().findViewById(R.id.sos_lv);
        assertEquals(1, list.getCount());
        assertEquals("Dad", row(list, 0, R.id.lv_sos_tv_name));
    }

    @Test
    public void screensRefuseEmptyFieldsAndAFourthContact() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        SOSActivity sos = openSos();
        sos.findViewById(R.id.sos_tv_add).performClick();
        AddSOSActivity add = BraceletTest.<AddSOSActivity>next(sos).get();
        // Both screens stay open at once: add starts empty, and edit has its phone cleared so both
        // begin with an empty phone.
        EditSOSActivity edit = tapRow(sos);
        type(edit, R.id.addSOS_et_phone, "");
        // On each screen an empty phone gives sos_string8 and an empty name gives sos_string9, and
        // neither finishes.
        for (Activity screen : new Activity[] {add, edit}) {
            type(screen, R.id.addSOS_et_uname, "Mum");
            screen.findViewById(R.id.bt_titleview_right).performClick();
            assertEquals(screen.getString(R.string.sos_string8), ShadowToast.getTextOfLatestToast());
            type(screen, R.id.addSOS_et_phone, "13800000000");
            type(screen, R.id.addSOS_et_uname, "");
            screen.findViewById(R.id.bt_titleview_right).performClick();
            assertEquals(screen.getString(R.string.sos_string9), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        // Neither screen reached the server, so Mum is still the only contact.
        assertEquals(1, server.sosContacts.size());
        assertEquals("Mum", server.sosContacts.values().iterator().next().get("uname"));

        // Dad and Ann bring user 123 to three contacts, so adding must only show sos_string13 and
        // start no screen.
        contact(123, "Dad", "0852-91234567");
        contact(123, "Ann", "0001-5550100");
        sos = openSos();
        // Drops intents started earlier, so the null check below sees only this tap.
        shadowOf(sos).clearNextStartedActivities();
        sos.findViewById(R.id.sos_tv_add).performClick();
        assertEquals(sos.getString(R.string.sos_string13), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sos).getNextStartedActivity());
    }

    @Test
    public void anAlarmFromTheBraceletGoesToTheServerWithTheLastLocationAndIsAnswered() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        // Installed and its address stored before the main screen is built, so the main screen
        // connects to it during the idling below.
        StandInBracelet bracelet = StandInBracelet.install("J1638", BraceletTest.MAC);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LinkSyncShareTest.prefs().edit().putString("address", BraceletTest.MAC).commit();
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        BraceletTest.idle(2000);
        until(() -> Common.sosList != null);
        assertTrue(bracelet.isConnected());
        // The simulated location is set after connecting and before the alarm, and the alarm must
        // carry it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.25);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);

        bracelet.send(0x39, 0x00);
        until(() -> bracelet.sosAnswers.size() == 1);
        assertEquals(1, server.sosAlarms.size());
        // The server keeps the alarm's fields as strings: uid "123", lat "22.5", lng "114.25".
        assertEquals("123", server.sosAlarms.get(0).get("uid"));
        assertEquals("22.5", server.sosAlarms.get(0).get("lat"));
        assertEquals("114.25", server.sosAlarms.get(0).get("lng"));
        // sosAnswers collects each answer the bracelet receives: 1 after the accepted alarm, 0
        // after the refused one below.
        assertEquals(1, (int) bracelet.sosAnswers.get(0));

        // The server refuses an alarm of a user without contacts: the bracelet hears that it was not sent.
        server.sosContacts.clear();
        bracelet.send(0x39, 0x00);
        until(() -> bracelet.sosAnswers.size() == 2);
        assertEquals(1, server.sosAlarms.size());
        assertEquals(0, (int) bracelet.sosAnswers.get(1));
    }

    @Test
    public void twoRequestsUnderWayEachAnswerTheirOwnCaller() throws Exception {
        contact(123, "Mum", "0086-13800000000");
        // Each callback fills its own slot, so an answer delivered to the other caller would leave
        // a wrong value or an empty slot.
        SOSHttpReturn[] answers = new SOSHttpReturn[4];
        SOSHttpUtils.querySOSContacts(123, result -> answers[0] = result);
        SOSHttpUtils.querySOSContacts(456, result -> answers[1] = result);
        SOSHttpUtils.sendToSOSContacts(123, 22.5, 114.25, result -> answers[2] = result);
        SOSHttpUtils.sendToSOSContacts(456, 22.5, 114.25, result -> answers[3] = result);
        until(() -> answers[0] != null && answers[1] != null && answers[2] != null && answers[3] != null);
        assertEquals("Mum", answers[0].getData()[0].getUname());
        // User 456 has no contacts: an empty list and msgCode 2, while user 123 gets Mum and
        // msgCode 1.
        assertEquals(0, answers[1].getData().length);
        assertEquals(1, answers[2].getMsgCode());
        assertEquals(2, answers[3].getMsgCode());
    }

    /** The app after login with a 1638 bracelet bound: Settings shows SOS, which opens the list of contacts. */
    private SOSActivity openSos() throws Exception {
        // Cleared so the wait below sees this load and not one left by an earlier openSos.
        Common.sosList = null;
        MainFragmentActivity main = LinkSyncShareTest.openSettings();
        until(() -> Common.sosList != null);
        assertTrue(main.findViewById(R.id.button_sos).isShown());
        main.findViewById(R.id.button_sos).performClick();
        sosScreen = BraceletTest.next(main);
        return sosScreen.get();
    }

    /** Taps the list's first row, which opens the edit screen for it. */
    private static EditSOSActivity tapRow(SOSActivity sos) throws Exception {
        ListView list = (ListView) sos.findViewById(R.id.sos_lv);
        // Passes a freshly built row view with position 0 and id 0, as a tap on the first row
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return BraceletTest.<EditSOSActivity>next(sos).get();
    }

    /** The list screen again once the screen it opened has closed. */
    private SOSActivity back() {
        // Runs the lifecycle of returning to the screen, so whatever it does on restart and resume
        // runs before the tests read the list again.
        return sosScreen.pause().stop().restart().resume().get();
    }

    private int contact(int uid, String name, String phone) {
        // Ids start at 100 and follow the map's size, so the third contact gets 102; they stay
        // distinct while contacts are only added.
        int id = server.sosContacts.size() + 100;
        Map<String, Object> contact = new HashMap<String, Object>();
        contact.put("id", id);
        contact.put("uid", uid);
        contact.put("uname", name);
        contact.put("phone", phone);
        contact.put("remake", "");
        server.sosContacts.put(id, contact);
        return id;
    }

    private static String row(ListView list, int position, int id) {
        // getView with no recycled view builds a fresh row, so the text read is what the adapter
        // binds now.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the requests' threads and what they post to the main thread run until done holds (at most 30 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 1500 rounds of 20 ms make the 30 s; the final idle and assert make a timeout fail here
        // rather than at a later check.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
