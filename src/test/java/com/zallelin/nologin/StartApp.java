package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app's launcher activity (as AndroidManifest.xml declares it) under Robolectric, prints the visible
 * screen as a view tree with its texts and saves target/screens/start.png:
 * then swipes past the last banner page and shows the screen that opens (target/screens/start-next.png):
 *   mvn -q test -Dtest=StartApp    (surefire's default *Test pattern does not match it, so `mvn test` leaves it out)
 * With -Dstart.user=7 it starts instead as a login leaves the app (that user id stored, the stand-in server up):
 * the device screen (no bracelet found: skip), the profile (Next) and the main screen, then opens each item of its
 * sliding menu (target/screens/user-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("start.user") != null) {
            startAfterLogin(System.getProperty("start.user"));
            return;
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + " / " + cls.getName());
        show(activity, "start.png");

        // As a user does: swipe through the banner pages; past the last one the app opens its next screen.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                ((com.youth.banner.Banner) activity.findViewById(R.id.banner_banner)).getChildAt(0);
        pager.setCurrentItem(5, false);
        StartTest.swipeLeft(pager);
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("After swiping past the last banner page: " + opened.getClass().getName());
        show(opened, "start-next.png");
    }

    private void startAfterLogin(String user) throws Exception {
        com.zallelin.nologin.server.StandInServer server = new com.zallelin.nologin.server.StandInServer();
        server.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.getPort());
        MainFragmentActivity main = ScreensTest.firstRun(user);
        show(main, "user-main.png");
        String[] names = {"plan", "track", "settings", "about", "gps", "home"};
        int[] items = {R.id.button_menu_plan, R.id.button_menu_track, R.id.button_menu_usersetting,
                R.id.button_menu_ota, R.id.button_menu_GPS, R.id.button_menu_home};
        for (int i = 0; i < items.length; i++) {
            ScreensTest.openMenu(main);
            if (i == 0) show(main, "user-menu.png");
            main.findViewById(items[i]).performClick();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("Menu item " + names[i] + ":");
            show(main, "user-" + names[i] + ".png");
        }
        server.stop();
    }

    /** Prints the activity's visible view tree with its texts and saves a picture of it under target/screens/. */
    static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screens/" + png);
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = (v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 0x01 ? " #" + name(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
