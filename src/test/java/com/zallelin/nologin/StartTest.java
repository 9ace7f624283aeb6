package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job: the launcher's banner pages, and a swipe past the fifth one opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void swipingPastTheLastBannerPageOpensLogin() {
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((Banner) banner.findViewById(R.id.banner_banner)).getChildAt(0);
        // Five images and the two copies that let the banner loop.
        assertEquals(7, pager.getAdapter().getCount());

        // Back from the first page towards the loop's copy of the last one.
        swipeRight(pager);
        assertNull("a backward swipe from the first page opens nothing", shadowOf(banner).getNextStartedActivity());

        pager.setCurrentItem(4, false);
        swipeLeft(pager);
        assertNull("a swipe from the fourth page opens nothing", shadowOf(banner).getNextStartedActivity());

        pager.setCurrentItem(5, false);
        swipeLeft(pager);
        Intent next = shadowOf(banner).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.editText_login_account).isShown());
        assertTrue(login.findViewById(R.id.editText_login_pwd).isShown());
        assertTrue(login.findViewById(R.id.button_login).isShown());
    }

    /** A finger dragged from the right edge leftwards over the pager, as a user swipes to the next page. */
    static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
    }

    /** The same drag from the left edge rightwards, towards the previous page. */
    static void swipeRight(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 20, y, 0));
        }
    }
}
