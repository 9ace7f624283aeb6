/*
 * Drives the login, register, password-reset and logout screens under Robolectric by typing into
 * their fields and tapping their buttons, then checks toasts, started screens, shared preferences
 * and the StandInServer's users and codes maps. Each test gets its own server, started before and
 * stopped after it, whose address reaches the app through the nologin.server system property. The
 * helpers type, click, start and logIn carry out the screen steps. After asking for a code, tests
 * read it from server.codes, so the flows use the code the server really issued.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.zallelin.nologin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs A1-A4 through the account screens, against the stand-in server on a free port (the app's language is
 * English here, so accounts are e-mail addresses).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Created and started in startServer and stopped in stopServer, so no test sees users or codes
     * left by another.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // Port 0 lets the server bind any free port; getPort then reports the one it got.
        server.start(0);
        // Set before any activity in the test is built, with the bound port in the base URL.
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // Cleared first so no later test finds a port of a server that is already stopped.
        System.clearProperty("nologin.server");
        server.stop();
    }

    @Test
    public void registerWithTheServersCodeThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link only asks for the next screen; start checks that it is
        // RegisterActivity and builds it from that intent.
        click(login, R.id.tv_login_register);
        RegisterActivity register = start(login, RegisterActivity.class);

        type(register, R.id.editText_register_phone, "ann@mail.example");
        click(register, R.id.button_to_getSmsCode);
        // The code field has the id editText_register_email whatever the language; the server
        // filed the code under the account typed above.
        type(register, R.id.editText_register_email, server.codes.get("ann@mail.example").code);
        type(register, R.id.editText_register_pwd, "secret1");
        type(register, R.id.editText_register_confimpwd, "secret1");
        click(register, R.id.button_toregister);
        assertEquals(register.getString(R.string.msgCode1), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        // Shows the server stored the account with the typed password, not only that the screen
        // closed.
        assertEquals("secret1", server.users.get("ann@mail.example").password);

        // First login: the user's id is stored and the first-run chain starts; the next one goes to the main screen.
        assertEquals(ChoseDeviceActivity.class.getName(), logIn(login, "ann@mail.example", "secret1"));
        // The login screen writes the user's state to this preferences file.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE);
        // The server keeps the id as a number, while the app stores it as a string, so it is
        // parsed before comparing.
        assertEquals(server.users.get("ann@mail.example").id, Integer.parseInt(sp.getString("user_id", null)));
        assertEquals(1, sp.getInt("login_type", 0));
        // A fresh login screen starts with no queued intents but shares the stored preferences, so
        // this second login is not treated as the first.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainFragmentActivity.class.getName(), logIn(again, "ann@mail.example", "secret1"));
        // The password went to the server, never to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf keeps a log item with a null message from throwing; such an item
            // shows as "null".
            assertFalse(item.msg, String.valueOf(item.msg).contains("secret1"));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseThePhoneNumberRegistersWithItsCountryCodeAndLogsInWithout() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_register_phone, "13800138000");
        click(register, R.id.button_to_getSmsCode);
        // The server files the code under the number as typed, without a country code.
        type(register, R.id.editText_register_email, server.codes.get("13800138000").code);
        type(register, R.id.editText_register_pwd, "secret1");
        type(register, R.id.editText_register_confimpwd, "secret1");
        click(register, R.id.button_toregister);
        assertTrue(register.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This is the first login for the account, so it goes to ChoseDeviceActivity.
        assertEquals(ChoseDeviceActivity.class.getName(), logIn(login, "13800138000", "secret1"));
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownUsersAndWrongPasswords() {
        server.users.put("bob@mail.example", new StandInServer.User("bob@mail.example", "secret1", 7));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is refused before any request; logIn returns null because no screen
        // was started.
        assertNull(logIn(login, "bob@mail.example", ""));
        assertEquals(login.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
        assertNull(logIn(login, "eve@mail.example", "secret1"));
        assertEquals(login.getString(R.string.user_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(logIn(login, "bob@mail.example", "secret2"));
        assertEquals(login.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // None of the three failed logins stored a user id.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE)
                .getString("user_id", null));
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() {
        server.users.put("bob@mail.example", new StandInServer.User("bob@mail.example", "secret1", 7));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_forgetpwd);
        ForgetpwdActivity forget = start(login, ForgetpwdActivity.class);

        type(forget, R.id.editText_findpwd_phone, "bob@mail.example");
        click(forget, R.id.button_to_getSmsCode);
        type(forget, R.id.editText_findpwd_email, server.codes.get("bob@mail.example").code);
        // In this test oldpwd holds the new password and newpwd holds its confirmation; both must
        // match.
        type(forget, R.id.editText_findpwd_oldpwd, "newpass2");
        type(forget, R.id.editText_findpwd_newpwd, "newpass2");
        click(forget, R.id.button_findpwd);
        assertEquals(forget.getString(R.string.find_pwd_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        // After the reset the old password is refused.
        assertNull(logIn(login, "bob@mail.example", "secret1"));
        // The user had never logged in on this device, so the successful login still goes to
        // ChoseDeviceActivity.
        assertEquals(ChoseDeviceActivity.class.getName(), logIn(login, "bob@mail.example", "newpass2"));
    }

    @Test
    public void registerRefusesMissingOrDifferingFieldsWrongCodesAndTakenAccounts() {
        server.users.put("bob@mail.example", new StandInServer.User("bob@mail.example", "secret1", 7));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With no account typed, asking for a code is refused before any request.
        click(register, R.id.button_to_getSmsCode);
        assertEquals(register.getString(R.string.Fill_in_the_phone_number), ShadowToast.getTextOfLatestToast());
        type(register, R.id.editText_register_phone, "cat@mail.example");
        click(register, R.id.button_toregister);
        assertEquals(register.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());

        click(register, R.id.button_to_getSmsCode);
        // After a code request the button is disabled, so a second request cannot be sent at once.
        assertFalse(register.findViewById(R.id.button_to_getSmsCode).isEnabled());
        String code = server.codes.get("cat@mail.example").code;
        // Picks a code that always differs from the one the server issued, whatever that was.
        type(register, R.id.editText_register_email, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.editText_register_pwd, "secret1");
        type(register, R.id.editText_register_confimpwd, "secret2");
        click(register, R.id.button_toregister);
        // Differing passwords are reported first, even though the code is also wrong.
        assertEquals(register.getString(R.string.sure_psd_same), ShadowToast.getTextOfLatestToast());
        type(register, R.id.editText_register_confimpwd, "secret1");
        click(register, R.id.button_toregister);
        // The wrong code is refused and no user is created.
        assertEquals(register.getString(R.string.msgCode1368), ShadowToast.getTextOfLatestToast());
        assertNull(server.users.get("cat@mail.example"));

        type(register, R.id.editText_register_phone, "bob@mail.example");
        click(register, R.id.button_toregister);
        // The code field still holds the wrong code, yet a taken account is reported as
        // msgCode1224.
        assertEquals(register.getString(R.string.msgCode1224), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetRefusesUnknownUsersBadPasswordsAndWrongOrExpiredCodes() {
        ForgetpwdActivity forget = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
        type(forget, R.id.editText_findpwd_phone, "eve@mail.example");
        click(forget, R.id.button_to_getSmsCode);
        // Asking for a reset code for an unknown account fails at the request itself.
        assertEquals(forget.getString(R.string.user_does_not_exist), ShadowToast.getTextOfLatestToast());

        server.users.put("bob@mail.example", new StandInServer.User("bob@mail.example", "secret1", 7));
        type(forget, R.id.editText_findpwd_phone, "bob@mail.example");
        type(forget, R.id.editText_findpwd_email, "123456");
        // A code with both password fields empty is refused as incomplete.
        click(forget, R.id.button_findpwd);
        assertEquals(forget.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.editText_findpwd_oldpwd, "ab");
        type(forget, R.id.editText_findpwd_newpwd, "ab");
        click(forget, R.id.button_findpwd);
        // A two-character password fails the format check before the passwords are compared.
        assertEquals(forget.getString(R.string.psd_format_wrong), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.editText_findpwd_oldpwd, "newpass2");
        type(forget, R.id.editText_findpwd_newpwd, "newpass3");
        click(forget, R.id.button_findpwd);
        assertEquals(forget.getString(R.string.sure_psd_same), ShadowToast.getTextOfLatestToast());

        // With Long.MAX_VALUE as the last argument the code stays valid, so only the mismatch with
        // the typed 123456 is reported.
        server.codes.put("bob@mail.example", new StandInServer.Code("654321", false, Long.MAX_VALUE));
        type(forget, R.id.editText_findpwd_newpwd, "newpass2");
        click(forget, R.id.button_findpwd);
        assertEquals(forget.getString(R.string.wrong_verification_code), ShadowToast.getTextOfLatestToast());
        // This time the code matches the typed one, but with 0 as the last argument the server
        // reports it expired.
        server.codes.put("bob@mail.example", new StandInServer.Code("123456", false, 0));
        click(forget, R.id.button_findpwd);
        assertEquals(forget.getString(R.string.Authentication_code_expired), ShadowToast.getTextOfLatestToast());
        // No failed reset changed the stored password.
        assertEquals("secret1", server.users.get("bob@mail.example").password);
        assertFalse(forget.isFinishing());
    }

    @Test
    public void logOutFromTheAboutScreen() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("zallelin_userinfo", Context.MODE_PRIVATE);
        // A stored user id and login_type 1 let the main screen open as logged in.
        sp.edit().putString("user_id", "7").putInt("login_type", 1).commit();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Runs what the main screen posted while it was set up, before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        // These three taps open the menu, go to the about screen and press logout there.
        click(main, R.id.bt_titleview_left);
        click(main, R.id.button_menu_ota);
        click(main, R.id.bt_about_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.Login_out), shadowOf(dialog).getTitle().toString());
        // Confirming the dialog logs out.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default of -1 shows the key was actually written as 0, not just left missing.
        assertEquals(0, sp.getInt("login_type", -1));
    }

    /** Types the account and password, taps Log in and returns the screen the login screen started, if any. */
    private static String logIn(LoginActivity login, String account, String password) {
        type(login, R.id.editText_login_account, account);
        type(login, R.id.editText_login_pwd, password);
        click(login, R.id.button_login);
        // getNextStartedActivity removes the intent it returns, so each call sees only screens
        // started since the previous one.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the screen that from asked for last, with its intent. */
    static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building from the same intent passes on any extras the caller put in it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Taps the view and lets the screen handle what the tap posted. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText replaces the field's whole text, so tests can type into a field again to change its
     * value.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
