package com.zallelin.nologin;

import static com.zallelin.nologin.AccountTest.click;
import static com.zallelin.nologin.AccountTest.start;
import static com.zallelin.nologin.AccountTest.type;
import static com.zallelin.nologin.LinkSyncShareTest.openMenu;
import static com.zallelin.nologin.LinkSyncShareTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.bracelet.StandInBracelet;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.dfu.DfuService;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.feedback.FeedbackSuccessActivity;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Jobs K1, K2 (profile, name and avatar), L1, L2 (firmware check and update) and M1-M4 (feedback, help, support
 * call, privacy policy) from the main screen of a logged-in user, with the stand-in server and bracelet outside.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {

    /**
     * Supplies the shared setup and teardown; its server and bracelet fields are copied after
     * fixture.setUp runs, so they refer to this test's instances.
     */
    private final BraceletTest fixture = new BraceletTest();
    private StandInServer server;
    private StandInBracelet bracelet;

    @Before
    public void setUp() throws Exception {
        fixture.setUp();
        server = fixture.server;
        bracelet = fixture.bracelet;
        // User id 7 is the key the profile test later looks up in server.rateProfiles; the login
        // type is stored next to it.
        prefs().edit().putString("user_id", "7").putInt("login_type", 1).commit();
    }

    @After
    public void tearDown() {
        // Cleanup is left entirely to the shared fixture, which owns the server and the bracelet.
        fixture.tearDown();
    }

    @Test
    public void profileSavedOnTheScreenReachesTheBraceletAndTheServer() throws Exception {
        // These are the values the bracelet reports when the profile screen asks: gender 0 leaves
        // the gender box unchecked, and the rulers start at 160 cm and 55 kg.
        bracelet.male = 0;
        bracelet.height = 160;
        bracelet.weight = 55;
        MainFragmentActivity main = fixture.home(BraceletTest.MAC);
        SetUserInfoActivity set = profile(main);
        // On open it asked the bracelet for the profile it keeps.
        assertEquals("160cm", prefs().getString("userinfo_height", null));
        assertFalse(((CheckBox) set.findViewById(R.id.checkbox_gender)).isChecked());

        // Toggling gender gives the 1 seen in the frame; 10 height ticks and 5 weight ticks take
        // 160 to 170 cm and 55 to 60 kg.
        set.findViewById(R.id.checkbox_gender).performClick();
        drag(set.findViewById(R.id.height_scale), 10);
        drag(set.findViewById(R.id.weight_scale), 5);
        click(set, R.id.tv_userinfo_birthday);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datepicker_userinfo)).updateDate(1990, 4, 20);
        // DatePicker months count from zero, so month 4 is May and the field reads 1990-05-20
        // after confirming.
        date.findViewById(R.id.button_userinfo_confim).performClick();
        assertEquals("1990-05-20", ((TextView) set.findViewById(R.id.tv_userinfo_birthday)).getText().toString());
        click(set, R.id.bt_titleview_right);

        // Age is the difference of calendar years only, with month and day ignored.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The newest 0x02 frame must carry gender 1, this age, 170 and 60; the trailing 53 is
        // checked as given.
        assertArrayEquals(StandInBracelet.reply(0x02, 1, age, 170, 60, 53), last(0x02));
        assertEquals(170, bracelet.height);
        assertEquals(set.getString(R.string.PersonalInfo_str1), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("60kg", prefs().getString("userinfo_weight", null));
        assertEquals("1990-05-20", prefs().getString("userinfo_age", null));
        // Both server uploads run off the main thread, so the test polls until the rate profile
        // for user 7 and at least one collected user have arrived.
        waitFor(() -> server.rateProfiles.containsKey("7") && !server.collectUsers.isEmpty());
        Map<String, String> rate = server.rateProfiles.get("7");
        // The same profile reaches the two endpoints in different forms: the rate profile carries
        // the birthday and gender 2, while the collected user carries the age, "male" and a device
        // ID built from 1751 and the bracelet's address.
        assertEquals("[170, 1990-05-20, 60, 2]", "[" + rate.get("height") + ", " + rate.get("birthday") + ", "
                + rate.get("weight") + ", " + rate.get("gender") + "]");
        Map<String, String> user = server.collectUsers.values().iterator().next();
        assertEquals("[" + age + ", male, 170, 60, 1751_" + BraceletTest.MAC + "]", "[" + user.get("age") + ", "
                + user.get("gender") + ", " + user.get("stature") + ", " + user.get("weight") + ", " + user.get("deviceID") + "]");
    }

    @Test
    public void inFeetAndPoundsTheRulersStillSaveCentimetresAndKilograms() throws Exception {
        bracelet.distanceUnit = 1;
        prefs().edit().putInt("DISTANCE_UNITMODE", 1).commit();
        SetUserInfoActivity set = profile(fixture.home(BraceletTest.MAC));
        assertEquals(set.getString(R.string.Height2), ((TextView) set.findViewById(R.id.setUserInfo_tv_height)).getText());
        // 170 cm shows as 5.6 ft and 60 kg as 132 lb; 6.0 ft and 154 lb are saved as 182 cm and 69 kg.
        drag(set.findViewById(R.id.height_scale), 4);
        // Height ticks move 0.1 ft each (5.6 + 4 × 0.1 = 6.0) and weight ticks 1 lb each (132 + 22
        // = 154).
        drag(set.findViewById(R.id.weight_scale), 22);
        click(set, R.id.bt_titleview_right);
        assertEquals(182, bracelet.height);
        assertEquals(69, bracelet.weight);
        // The stride is also rewritten on the bracelet, to 99 here.
        assertEquals(99, bracelet.stride);
        // Preferences keep metric units whatever unit is shown.
        assertEquals("182cm", prefs().getString("userinfo_height", null));
    }

    @Test
    public void aboutShowsTheBraceletsFirmwareAndFindsTheServersNewerOne() throws Exception {
        // The server offers version 1235 for device type 1751, one above the V1234 the bracelet
        // reports, so the About page must flag an update.
        server.firmware.put("1751", new StandInServer.Firmware("1235", "J1751_1235.bin", new byte[16]));
        View about = menu(fixture.home(BraceletTest.MAC), R.id.button_menu_ota);
        assertEquals("V1234", ((TextView) about.findViewById(R.id.button_version)).getText().toString());
        Button ota = newVersionFound(about);
        // Once a newer version is found, the update button's text turns this red.
        assertEquals(Color.parseColor("#f53535"), ota.getCurrentTextColor());
    }

    @Test
    public void newFirmwareIsDownloadedAndTheDfuLibraryReportsWhatTheBootloaderAllows() throws Exception {
        // A recognisable image lets the downloaded file be compared byte for byte.
        byte[] image = "firmware 1.2.3.5".getBytes();
        server.firmware.put("1751", new StandInServer.Firmware("1235", "J1751_1235.bin", image));
        View about = menu(fixture.home(BraceletTest.MAC), R.id.button_menu_ota);
        // The red button asks for confirmation; its positive button starts the download.
        newVersionFound(about).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> bracelet.bootloader != null);
        File file = new File(ImageUtils.UPDATEPATH + "J1751_1235.bin");
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // Only the last 0x47 frame the app wrote is checked, as a whole.
        assertArrayEquals(StandInBracelet.reply(0x47, 0x55, 0xAA, 0x5A, 0xA5), last(0x47));

        // The scan finds the bootloader and hands it the file through the DFU service.
        Intent dfu = null;
        // Polls for up to 50 × 100 ms until a started service targets DfuService;
        // getNextStartedService consumes each intent it returns, so other services are passed
        // over.
        for (int i = 0; i < 50 && (dfu == null || !dfu.getComponent().getClassName().equals(DfuService.class.getName())); i++) {
            BraceletTest.idle(100);
            dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(bracelet.bootloader.getAddress(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(file.getPath(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        // Robolectric records started services without running them, so the captured intent is
        // handed to a built DfuService by hand.
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        // The library connects, finds no DFU service in a plain stand-in and reports it: the screen offers a retry.
        String failed = about.getContext().getString(R.string.Firmware_update_fail);
        // The failure arrives asynchronously, so the test waits for the latest dialog's title to
        // become the failure text.
        waitFor(() -> failed.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        // The progress text starts with the same message, followed by a bracketed detail.
        assertTrue(((TextView) about.findViewById(R.id.textviewProgress)).getText().toString().startsWith(failed + " ("));
    }

    @Test
    public void firmwareChecksSayNothingIsNewTheFileIsGoneTheDownloadFailedOrTheNetworkIsDown() throws Exception {
        // Same version as the bracelet's V1234, so nothing is newer.
        server.firmware.put("1751", new StandInServer.Firmware("1234", "J1751_1234.bin", new byte[16]));
        MainFragmentActivity main = fixture.home(BraceletTest.MAC);
        View about = menu(main, R.id.button_menu_ota);
        // Gives the About page's version check a second of real time to reach the server before
        // the button is tapped.
        Thread.sleep(1000);
        click(main, R.id.button_ota);
        assertEquals(main.getString(R.string.Firmware_version_is_thelastest), ShadowToast.getTextOfLatestToast());
        // No download happened, so no file of that name exists.
        assertFalse(new File(ImageUtils.UPDATEPATH + "J1751_1234.bin").exists());

        // A newer one, downloaded, but its file is gone before the update starts: nothing goes to the bracelet.
        server.firmware.put("1751", new StandInServer.Firmware("1235", "J1751_1235.bin", new byte[16]));
        // Leaving for Home and reopening About runs the check again, now against the server's 1235
        // entry.
        menu(main, R.id.button_menu_home);
        about = menu(main, R.id.button_menu_ota);
        newVersionFound(about).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the tap runs: the download's end waits in the queue while the file goes.
        String downloading = main.getString(R.string.Downloading_the_new_firmware);
        // Runs main-looper tasks one at a time, at most 100, until the downloading dialog shows;
        // tasks queued later, such as the download's end, stay pending.
        for (int i = 0; i < 100 && !downloading.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The download thread records the file name in updatePath; up to 1500 × 20 ms of real time
        // is allowed without running the looper.
        for (int i = 0; i < 1500 && !"J1751_1235.bin".equals(prefs().getString("updatePath", null)); i++) {
            Thread.sleep(20);
        }
        // Deleting the file before the queued completion runs, then idling, makes the app find no
        // file when it starts the update.
        assertTrue(new File(ImageUtils.UPDATEPATH + "J1751_1235.bin").delete());
        BraceletTest.idle(1000);
        assertEquals(main.getString(R.string.update_file_not_found), ShadowToast.getTextOfLatestToast());
        // No 0x47 frame reached the bracelet at any point in this test.
        assertEquals(null, last(0x47));

        // The server goes away: the download fails, then so does the check.
        server.stop();
        click(main, R.id.button_ota);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.connection_timeout).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Reopening About runs the version check again, which now fails and writes the error text
        // into the newest-version field.
        menu(main, R.id.button_menu_home);
        TextView newest = (TextView) menu(main, R.id.button_menu_ota).findViewById(R.id.ota_tv_newestVersion);
        waitFor(() -> newest.getText().toString().equals("Network Error!"));
        assertEquals(null, last(0x47));
    }

    @Test
    public void newNameAndAvatarShowInTheMenuAndTheTitle() throws Exception {
        MainFragmentActivity main = openMenu(R.id.button_menu_usersetting);
        click(main, R.id.ll_title_toheadicon);
        UserIconActivity icon = start(main, UserIconActivity.class);
        type(icon, R.id.editText_userinfo_name, "Ann");

        // The first tap asks for the storage; once granted, a tap offers gallery or camera.
        click(icon, R.id.imageView_userinfo_head);
        // Without the storage permission, the first tap only requests it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(icon).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(icon, R.id.imageView_userinfo_head);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second dialog button picks the camera; its result carries no data, so the crop has
        // to come from the output URI the camera was given.
        dialog.findViewById(R.id.button_dialog_2).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(icon).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(icon).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(icon).getNextStartedActivityForResult().intent;
        // The crop request reads the photo from that same URI.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        click(icon, R.id.imageView_userinfo_head);
        // The first dialog button picks the gallery; the picked image's URI becomes the crop's
        // input.
        dialog.findViewById(R.id.button_dialog_1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(icon).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        shadowOf(icon).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult cropped = shadowOf(icon).getNextStartedActivityForResult();
        // Cropping is requested with this action string, which the test checks literally.
        assertEquals("com.android.camera.action.CROP", cropped.intent.getAction());
        assertEquals(picked, cropped.intent.getData());
        // The crop page writes the square it cut where the app asked.
        Uri out = cropped.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ImageUtils.tempUri, out);
        // A 40 × 40 red PNG written at the crop's output path lets the later width checks
        // recognise this image.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            square.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(icon).receiveResult(cropped.intent, Activity.RESULT_OK, null);
        // The head view now shows the cropped image, 40 pixels wide.
        assertEquals(40, ((ImageView) icon.findViewById(R.id.imageView_userinfo_head)).getDrawable().getIntrinsicWidth());

        // Saving finishes the icon screen; a fresh main screen must then read back both the name
        // and the image.
        click(icon, R.id.bt_titleview_right);
        assertTrue(icon.isFinishing());
        MainFragmentActivity again = openMenu(R.id.button_menu_usersetting);
        assertEquals("Ann", ((TextView) again.findViewById(R.id.textView_menu_name)).getText().toString());
        assertEquals("Ann", ((TextView) again.findViewById(R.id.tv_title_name)).getText().toString());
        // The menu head is drawn through MyCicleView, whose intrinsic width is still the 40 of the
        // saved square.
        MyCicleView head = (MyCicleView) ((ImageView) again.findViewById(R.id.imageView_menu_head)).getDrawable();
        assertEquals(40, head.getIntrinsicWidth());
        assertEquals(40, ((ImageView) again.findViewById(R.id.imageView_titleView)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aPhotoTakenWhileTheIconScreenWasRecreatedIsStillCropped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built directly rather than through the menu, with storage already granted so the first
        // tap shows the chooser.
        var icon = Robolectric.buildActivity(UserIconActivity.class).setup();
        click(icon.get(), R.id.imageView_userinfo_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_2).performClick();
        Intent camera = shadowOf(icon.get()).getNextStartedActivityForResult().intent;
        // The system recreates the screen while the camera is in front.
        icon.recreate();
        shadowOf(icon.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(icon.get()).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void adviceAnsweredWithoutAStatusSaysItFailed() throws Exception {
        // Binding port 0 lets the system pick a free port, read back through getAddress.
        com.sun.net.httpserver.HttpServer plain = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // 13 is the exact byte length of the JSON body below, which has a msgCode but no
            // status field.
            exchange.sendResponseHeaders(200, 13);
            exchange.getResponseBody().write("{\"msgCode\":1}".getBytes());
            exchange.close();
        });
        plain.start();
        // Points the app's server address at this plain server.
        System.setProperty("nologin.server", "http://127.0.0.1:" + plain.getAddress().getPort());
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        type(advice, R.id.et_advice_text, "It stops");
        type(advice, R.id.et_advice_email, "ann@mail.example");
        click(advice, R.id.bt_advice);
        // The post runs off the main thread, so the test waits for any toast and then checks its
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        plain.stop(0);
        assertEquals(advice.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksItsFieldsThenReachesTheServer() throws Exception {
        MainFragmentActivity main = openMenu(R.id.button_menu_ota);
        click(main, R.id.bt_about_advice);
        FeedbackActivity feedback = start(main, FeedbackActivity.class);
        // Each tap on send reports the first missing field; after each of the first three messages
        // the matching field is filled in, so the fourth tap comes with text, email and name
        // present.
        int[] missing = {R.string.feedback_str1, R.string.feedback_str2, R.string.feedback_str13, R.string.feedback_str14};
        int[] fields = {R.id.et_advice_text, R.id.et_advice_email, R.id.et_advice_name};
        String[] values = {"It stops", "ann", "Ann"};
        for (int i = 0; i < missing.length; i++) {
            click(feedback, R.id.bt_advice);
            assertEquals(feedback.getString(missing[i]), ShadowToast.getTextOfLatestToast());
            // At i = 3 there is no field left to fill, so the loop ends with nothing more typed.
            if (i < fields.length) {
                type(feedback, fields[i], values[i]);
            }
        }

        click(feedback, R.id.feedback_rl_topic);
        // Peeked, not consumed, so the intent stays queued for start and can be named again in
        // receiveResult.
        Intent topicIntent = shadowOf(feedback).peekNextStartedActivity();
        TopicListActivity topics = start(feedback, TopicListActivity.class);
        ListView list = (ListView) topics.findViewById(R.id.topicList_lv);
        // Rows 0, 2, 7 and 11 are picked; the form shows them as "App(1),Bracelet(1),Other", while
        // the post sends their labels.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 7, 0);
        list.performItemClick(null, 11, 0);
        click(topics, R.id.bt_titleview_left);
        // Robolectric does not return the topic list's result to its caller, so it is delivered by
        // hand.
        shadowOf(feedback).receiveResult(topicIntent, Activity.RESULT_OK, null);
        assertEquals("App(1),Bracelet(1),Other", ((TextView) feedback.findViewById(R.id.feedback_et_topic)).getText().toString());

        click(feedback, R.id.bt_advice);
        // "ann" is refused as an email, and nothing is posted.
        assertEquals(feedback.getString(R.string.feedback_str3), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());
        type(feedback, R.id.et_advice_email, "ann@mail.example");
        // A server that hangs up gives no reply: the form stays as it was, and the post again carries its topics.
        try (ServerSocket none = new ServerSocket(0)) {
            // ServerSocket(0) binds a free port, and the app is sent there first.
            System.setProperty("nologin.server", "http://127.0.0.1:" + none.getLocalPort());
            feedback.findViewById(R.id.bt_advice).performClick();
            // Accepting the one connection and closing it without a reply makes the post fail; the
            // try then closes the listening socket.
            none.accept().close();
        }
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        // Clears anything started by the failed attempt, so the next peek can only see the success
        // screen.
        shadowOf(feedback).clearNextStartedActivities();
        feedback.findViewById(R.id.bt_advice).performClick();
        assertNull(shadowOf(feedback).peekNextStartedActivity()); // the post runs off the main thread
        // The success screen appears only after the server has stored the form.
        waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        Map<String, String> form = server.feedback.get(0);
        assertEquals("Ann", form.get("name"));
        assertEquals("ann@mail.example", form.get("email"));
        assertEquals("It stops", form.get("content"));
        // The topic goes out as the chosen rows' labels joined by commas.
        assertEquals("Data does not sync,Battery problem,Other", form.get("topic"));
        assertEquals("Android", form.get("osType"));

        FeedbackSuccessActivity success = start(feedback, FeedbackSuccessActivity.class);
        click(success, R.id.feedbackSuccess_rl);
        // Tapping the success screen closes it and the feedback form together.
        assertTrue(success.isFinishing());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpKeepsOneAnswerOpen() {
        MainFragmentActivity main = openMenu(R.id.button_menu_ota);
        click(main, R.id.bt_about_problem);
        HelpActivity help = start(main, HelpActivity.class);
        ExpandableListView list = (ExpandableListView) help.findViewById(R.id.el_problem);
        // Three questions; expanding group 2 collapses group 0, so at most one answer is open.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
        // Group 2's only child is the third entry of the answers array.
        assertEquals(help.getResources().getStringArray(R.array.problrem_text_array)[2],
                list.getExpandableListAdapter().getChild(2, 0));
    }

    @Test
    public void supportCallAsksFirstThenDials() {
        MainFragmentActivity main = openMenu(R.id.button_menu_ota);
        click(main, R.id.bt_about_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without dialling.
        dialog.findViewById(R.id.button_more_cancel).performClick();
        assertFalse(dialog.isShowing());
        click(main, R.id.bt_about_phone);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_more_confim).performClick();
        assertFalse(dialog.isShowing());
        // One dial, for the confirmed dialog only.
        Intent dial = null;
        // Drains every started activity; the assert inside fails if a second ACTION_DIAL turns up.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_DIAL.equals(next.getAction())) {
                assertEquals(null, dial);
                dial = next;
            }
        }
        assertEquals("tel:555-0100", dial.getDataString());
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        MainFragmentActivity main = openMenu(R.id.button_menu_ota);
        click(main, R.id.bt_user_privacy);
        // The first activity started after the tap is the browser intent.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/policy", view.getDataString());
    }

    /** Settings, then the personal info button: the profile screen, once it had the bracelet's answer. */
    private SetUserInfoActivity profile(MainFragmentActivity main) throws Exception {
        // The Settings page from the fixture holds the personal-info button, which opens the
        // profile screen.
        fixture.settings().findViewById(R.id.button_userinfo_set).performClick();
        return BraceletTest.<SetUserInfoActivity>next(main).get();
    }

    /** A finger drags the ruler by this many ticks towards larger values and lets go slowly (no fling). */
    private static void drag(View ruler, int ticks) {
        // Moving the finger left by ticks × 10 dp scrolls towards larger values; at a density of
        // 1, ten ticks take x from 300 to 200.
        float x = 300, to = x - ticks * 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Nineteen moves, 50 ms apart and all at the end point, then a release 1 s after the
        // press, keep the final speed near zero so no fling adds ticks.
        for (int ms = 50; ms < 1000; ms += 50) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, to, 10, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to, 10, 0));
        // Lets the ruler settle and its listeners update the screen.
        BraceletTest.idle(1000);
    }

    /** The last frame of this command the app wrote to the bracelet. */
    private byte[] last(int command) {
        byte[] found = null;
        for (byte[] frame : bracelet.written) {
            // The mask reads the first byte as unsigned, so commands of 0x80 and above still
            // match; later matches overwrite earlier ones, and null means none was written.
            found = (frame[0] & 0xff) == command ? frame : found;
        }
        return found;
    }

    /** Lets the screens and the app's own threads run until the condition holds (30 s at least, then fails). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Sleeping lets the app's threads run, and idling runs the main-looper work they
            // posted.
            BraceletTest.idle(20);
        }
        // The condition is checked once more, so one that came true on the last pass still passes.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the menu from the title of the page shown and taps this item; returns the page it shows. */
    private static View menu(MainFragmentActivity main, int item) {
        // The left title button of the page on show opens the menu.
        main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView()
                .findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(item).performClick();
        // A second of idling lets the fragment swap complete before the new page is read.
        BraceletTest.idle(1000);
        return main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
    }

    /** The About page's update button, once the server's answer says a newer firmware exists. */
    private static Button newVersionFound(View about) throws InterruptedException {
        Button ota = (Button) about.findViewById(R.id.button_ota);
        // The text changes only after the server has answered, so this waits for that answer.
        waitFor(() -> ota.getText().toString().equals(ota.getContext().getString(R.string.New_Version_Found)));
        return ota;
    }
}
