/*
 * Robolectric tests that lay each custom view out at a fixed pixel size in a bare activity, then
 * feed it synthetic touches or a recording canvas and assert the value, item, open state or column
 * colours that result. show() must come before any touch or drawing so the view already has its
 * width and height. drag() is the shared gesture: one down, five evenly spaced moves and an up.
 */
package com.zallelin.nologin.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The rules the pickers and the menu rest on: the ruler's value from a drag, the wheel's item, the menu's state. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures the root with EXACTLY specs and lays it out at the origin right away, so the view's
     * getWidth() and getHeight() equal width and height without waiting for a layout pass on the
     * looper.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        return view;
    }

    /**
     * The moves step linearly from the start to the end point. For example, drag(ruler, 300, 50,
     * 250, 50) moves to x = 290, 280, 270, 260 and 250.
     */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The moves are 400 ms apart and the up follows 400 ms after the last move, so a whole
        // drag spans 2400 ms of event time.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2400, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void rulerValueFollowsTheDragInSteps() {
        DecimalScaleRulerView ruler = show(new DecimalScaleRulerView(activity), 400, 100);
        ruler.setParam(10, 40, 30, 20, 5, 12);
        ruler.initViewParam(60.4f, 20, 220, 1);
        // A one-element array lets the anonymous listener store the last value where the test can
        // read it.
        final float[] seen = {0};
        ruler.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                seen[0] = value;
            }
        });
        drag(ruler, 300, 50, 250, 50); // 50 px to the left: five steps up
        assertEquals(65f, seen[0], 0f);
        drag(ruler, 0, 50, 4000, 50); // far to the right: held at the minimum
        assertEquals(20f, seen[0], 0f);
    }

    @Test
    public void wheelSelectsTheItemDraggedToTheMiddle() {
        ArrayList<String> hours = new ArrayList<>(Arrays.asList("00", "01", "02", "03", "04", "05", "06"));
        WheelView wheel = new WheelView(activity);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new WheelAdapter(activity, hours, 0, 24, 14));
        wheel.setCurrentItem(3);
        // Three visible items in 300 px give 100 px rows, so the 200 px upward drag covers two
        // rows: item 3 becomes item 5.
        show(wheel, 200, 300); // rows of 100 px
        drag(wheel, 100, 250, 100, 50); // two rows up
        assertEquals(5, wheel.getCurrentItem());
        wheel.setCurrentItem(99); // outside the items: ignored
        assertEquals(5, wheel.getCurrentItem());
    }

    @Test
    public void menuOpensAndClosesByToggleAndByADragPastHalfway() {
        SlidingMenu menu = new SlidingMenu(activity, null);
        LinearLayout row = new LinearLayout(activity);
        // The row holds two zero-width children, and the test only checks the scroll and open
        // state that the menu derives from them.
        row.addView(new View(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(new View(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        menu.addView(row);
        show(menu, 500, 400);
        assertFalse(menu.isOpen);
        assertEquals(400, menu.getScrollX()); // the menu, 4/5 of the width, is scrolled out
        menu.toggle();
        assertTrue(menu.isOpen);
        menu.toggle();
        assertFalse(menu.isOpen);
        menu.scrollTo(150, 0); // more than half of the menu shows when the finger lifts
        long t = SystemClock.uptimeMillis();
        // Only an UP is sent, with no DOWN, to test the decision made when the finger lifts. A
        // scroll of 150 means 250 of the 400 px menu is showing, which is more than half.
        menu.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 200, 0));
        assertTrue(menu.isOpen);
        // Runs whatever the toggles and the lift posted to the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachHeartRateColumnTakesItsOwnTypesColour() {
        // There are 1440 samples, all 100, and every type is 0 except index 1, which is 3.
        RyansColumnChart_bak chart = show(new RyansColumnChart_bak(activity), 960, 100);
        Float[] rates = new Float[1440];
        Arrays.fill(rates, 100f);
        int[] types = new int[1440];
        types[1] = 3;
        chart.setHeartRateValues(Arrays.asList(rates));
        chart.setHeartRateTypes(types);
        final List<Integer> colours = new ArrayList<>();
        // The canvas records each drawRect paint colour in call order instead of drawing. The
        // asserts rely on the first two rectangles being columns 0 and 1.
        chart.draw(new Canvas(Bitmap.createBitmap(960, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        assertEquals(activity.getColor(R.color.color_0), (int) colours.get(0));
        assertEquals(activity.getColor(R.color.color_3), (int) colours.get(1));
    }
}
