/*
 * Drives the main screen under Robolectric to check three flows end to end. Turning on the QQ
 * switch in Settings links the account into the shared preferences. Turning on the Google Fit
 * switch signs in and inserts the bound bracelet's stored step slots as one Fit data set. The home
 * screen's share dialog hands the screenshot to each ShareSDK platform. Each test starts a
 * StandInServer on a free port and points the app at it through the nologin.server system
 * property, which is cleared again afterwards. PlanHistoryTest imports the static helpers openMenu
 * and prefs from here.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.internal.SignInActivity;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentb018;
import com.zallelin.nologin.server.StandInServer;
import com.zallelin.nologin.utils.DateUtil;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Jobs A5 (link QQ from Settings), K3 (sync the stored slots to Google Fit) and N (ShareSDK shares) through the
 * app's screens, with the ShareSDK and Google stand-ins as the outside world and the stand-in server for the
 * main screen's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkSyncShareTest {

    /**
     * A new server for each test, created in startServer and stopped in stopServer.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // Port 0 lets the system choose a free port; getPort then reports the chosen one, so the
        // property can only be built after start.
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // Clearing the property undoes the setup, so each test begins with only its own server
        // address.
        System.clearProperty("nologin.server");
        server.stop();
    }

    @Test
    public void qqSwitchLinksTheAccountAndTheAppStaysLoggedIn() {
        SharedPreferences sp = prefs();
        // A stored user id makes the main screen open as a logged-in user; the QQ flag and token
        // start absent, so the switch opens off.
        sp.edit().putString("user_id", "123").putInt("login_type", 1).commit();
        MainFragmentActivity main = openSettings();
        ShSwitchView qq = (ShSwitchView) main.findViewById(R.id.shSwitchView_qq);
        assertFalse(qq.isOn());

        // Not linked yet: the switch asks first; Cancel turns it back off and links nothing.
        qq.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the dialog click posted before the switch and the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qq.isOn());
        assertFalse(sp.getBoolean("QQ", false));
        assertNull(sp.getString("token", null));

        qq.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same idle step after confirming lets the link finish before its results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(qq.isOn());
        assertTrue(sp.getBoolean("QQ", false));
        assertEquals("qq", sp.getString("oauthName", null));
        assertTrue(sp.getString("token", null) != null);
        // The stored openid must equal the user id that the QQ platform's own database reports.
        assertEquals(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId(), sp.getString("openid", null));
        // Linking keeps the existing user_id rather than replacing it.
        assertEquals("123", sp.getString("user_id", null));
        // A second main screen, built fresh from the same preferences, must not finish at once;
        // the test reads isFinishing as the logged-out signal.
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertFalse("still logged in", again.isFinishing());
    }

    @Test
    public void googleFitSwitchSignsInAndInsertsTheStepsOfTheBoundBraceletsSlots() {
        // Today's date in the app's day format. It tags the slots below and, through getDateLong,
        // gives the base for the expected point times.
        String today = DateUtil.getformatDay(new Date());
        // The address is the bound bracelet, so only its slots should reach Fit.
        prefs().edit().putString("user_id", "123").putString("address", "C0:11:22:33:44:55").commit();
        // Three step slots of type 1: two of the bound bracelet at 08:00 and 08:15, and one of
        // another bracelet at 09:00. That slot's 999 steps must not appear in the data set.
        DbDao.getDBdao(RuntimeEnvironment.getApplication()).insertDatas(new ArrayList<SportData>(Arrays.asList(
                slot("C0:11:22:33:44:55", today, "08:00", 120), slot("C0:11:22:33:44:55", today, "08:15", 340),
                slot("D0:00:00:00:00:01", today, "09:00", 999))));
        // Fitness keeps a static list of inserted data sets; it is emptied so the counts below see
        // only this test's inserts.
        Fitness.insertedDataSets().clear();
        MainFragmentActivity main = openSettings();
        ShSwitchView fit = (ShSwitchView) main.findViewById(R.id.shSwitchView_googleFit);

        fit.performClick();
        assertTrue(prefs().getBoolean("Google_Fit", false));
        // Not signed in: nothing is inserted until the sign-in.
        assertFalse(ShadowToast.showedToast("There was a problem inserting the dataset."));
        // The switch starts sign-in for a result. The test builds that activity itself and then
        // feeds its result back.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
        // The sign-in form is the first child of the content view: its child 0 is the account
        // field and child 1 the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann@mail.example");
        form.getChildAt(1).performClick();
        // Delivering the result by hand is what resumes the switch's pending subscribe and sync.
        shadowOf(main).receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(ShadowToast.showedToast("datatype:com.google.step_count.delta subscription OK!"));
        assertTrue(ShadowToast.showedToast("datatype:com.google.distance.delta subscription OK!"));

        // Signed in, Fit gets one step data set: a point per stored 15-minute slot of the bound bracelet.
        assertTrue(ShadowToast.showedToast("Data insert was successful!"));
        assertEquals(1, Fitness.insertedDataSets().size());
        DataSet steps = Fitness.insertedDataSets().get(0);
        assertEquals(DataType.TYPE_STEP_COUNT_DELTA, steps.getDataSource().getDataType());
        // Expected start of the 08:00 slot: midnight of today from getDateLong plus 8 × 3600000
        // ms.
        long eight = DateUtil.getDateLong(today) + 8 * 3600000L;
        int[][] expected = {{0, 120}, {15, 340}};
        assertEquals(2, steps.getDataPoints().size());
        for (int i = 0; i < 2; i++) {
            DataPoint point = steps.getDataPoints().get(i);
            // Slot i starts its offset in minutes after 08:00; the second starts at eight + 15 ×
            // 60000 = eight + 900000 ms. Each point spans 900000 ms, one 15-minute slot.
            long start = eight + expected[i][0] * 60000L;
            assertEquals(start, point.getStartTime(TimeUnit.MILLISECONDS));
            assertEquals(start + 900000, point.getEndTime(TimeUnit.MILLISECONDS));
            assertEquals(expected[i][1], point.getValue(Field.FIELD_STEPS).asInt());
        }

        // Fit permissions granted later (request 111) subscribe and sync as well; so does the next switch-on.
        ShadowToast.reset();
        // Request code 111 with RESULT_OK is enough to subscribe again, with no sign-in.
        shadowOf(main).callOnActivityResult(111, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.showedToast("datatype:com.google.step_count.delta subscription OK!"));
        // Off and on again. Counting the first insert, the one after request 111 and this one,
        // three data sets are expected in all.
        fit.performClick();
        fit.performClick();
        assertEquals(3, Fitness.insertedDataSets().size());
    }

    @Test
    public void shareDialogOfTheB018HomeSharesTheScreenshotThroughFacebookWechatAndWeibo() {
        // A QQ link is stored first so the test can check afterwards that share replies leave it
        // unchanged.
        prefs().edit().putString("user_id", "123").putString("openid", "qq-1").putString("token", "t-1")
                .putString("oauthName", "qq").commit();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Frangmentb018 home = new Frangmentb018();
        // commitNow attaches the fragment synchronously, so its view exists for the clicks below.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.home_framelayout, home).commitNow();
        // The platform name and the expected text for each button. Facebook's text has no space,
        // unlike the other two.
        String[][] shares = {{Facebook.NAME, "HEARTRATE"}, {Wechat.NAME, "HEART RATE"}, {SinaWeibo.NAME, "HEART RATE"}};
        int[] buttons = {R.id.button_share_facebook, R.id.button_share_wechat, R.id.button_share_weibo};
        for (int i = 0; i < 3; i++) {
            home.getView().findViewById(R.id.button_home_share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            // Each platform button must close the dialog as well as share.
            assertFalse(dialog.isShowing());
            List<Platform.ShareParams> shared = ShareSDK.getPlatform(shares[i][0]).getSharedParams();
            // The last recorded params are the ones from this click, since earlier shares may
            // already be in the list.
            Platform.ShareParams params = shared.get(shared.size() - 1);
            assertEquals(ImageUtils.shotFilePath, params.getImagePath());
            // A non-empty file at the screenshot path shows the shot was written before the share.
            assertTrue(new File(params.getImagePath()).length() > 0);
            assertEquals(shares[i][1], params.getText());
        }
        // The share replies are handled through the main looper, so the toast is checked only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("share successful", ShadowToast.getTextOfLatestToast());
        // A share's reply is no login: the account and its QQ link stay.
        assertEquals("123", prefs().getString("user_id", null));
        assertEquals("qq-1", prefs().getString("openid", null));
        assertEquals("t-1", prefs().getString("token", null));
        assertEquals("qq", prefs().getString("oauthName", null));
        // WhatsApp hands the screenshot, a JPEG, to the system's chooser.
        home.getView().findViewById(R.id.button_home_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_whatsApp).performClick();
        // The started activity is a chooser; the send intent itself is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
    }

    /**
     * Builds one step slot of type 1 from a bracelet address, a date, an HH:mm start and a step
     * count; other fields keep their defaults.
     */
    private static SportData slot(String address, String date, String time, int steps) {
        SportData slot = new SportData();
        slot.setAddress(address);
        slot.setDate(date);
        slot.setTime_bucket(time);
        slot.setSteps(steps);
        slot.setType(1);
        return slot;
    }

    /**
     * Settings is reached through the sliding menu like any other item.
     */
    static MainFragmentActivity openSettings() {
        return openMenu(R.id.button_menu_usersetting);
    }

    /** Starts the main screen and opens the sliding menu's item with this button id. */
    static MainFragmentActivity openMenu(int button) {
        // Idling before the taps lets the new screen finish its posted start-up work. Idling after
        // them puts the chosen item's screen in place before it is returned.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The app's preferences file. Tests write into it before opening screens and read it
     * afterwards, and PlanHistoryTest uses it too.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE);
    }
}
