/*
 * A ListView that checks every touch event offered to it for interception. It records where the
 * gesture started and whether the list is at its bottom, and logs an upward drag made at the
 * bottom. On move and up it calls requestDisallowInterceptTouchEvent(false) on the parent.
 * onInterceptTouchEvent passes each event to this list's own onTouchEvent and then returns false,
 * so both the list and its children handle the event. Only the two-argument constructor, which XML
 * inflation uses, installs a scroll listener, and its callbacks are empty.
 */
package com.zallelin.nologin.ppg.javabeans;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class RyanMyListView extends ListView {

    public RyanMyListView(Context context) {
        super(context);

    }

    public RyanMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public RyanMyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RyanMyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    boolean isBottom;
    boolean isTop;

    /**
     * True when the last adapter item is visible and its view's bottom lies within the list
     * height. The child index is the position minus the first visible position; for example, last
     * 19 and first 12 give child 7. For an empty list both sides are -1, getChildAt(-1) returns
     * null, and the result stays false.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (null != bottomChildView && listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;

    }

    /**
     * True only when position 0 is first visible and its view's top is exactly 0. Any partial
     * scroll or top padding makes it false.
     */
    public boolean isListViewReachUpEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            result = (null != topChildView && topChildView.getTop() == 0);
        }
        return result;
    }

    /**
     * Set on ACTION_DOWN and compared against later move positions in the same gesture.
     */
    float startY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                isBottom = isListViewReachBottomEdge(this);
                break;
            case MotionEvent.ACTION_MOVE:
                isBottom = isListViewReachBottomEdge(this);

                if (isBottom) {
                    // A smaller y than at the start means the finger has moved up the screen.
                    if (ev.getY() < startY) {
                        Log.e("isBottom", "isScrollUp:True");
                    }
                }
                // Passing false lets the parent intercept later events again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }

        // Runs the list's own touch handling on each event it sees here, so the list scrolls even
        // though it returns false and the children keep receiving events.
        super.onTouchEvent(ev);

        return false;
    }

}
