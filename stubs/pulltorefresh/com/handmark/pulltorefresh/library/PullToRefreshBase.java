/*
 * Stand-in for the handmark Android-PullToRefresh library, written for this project. The only
 * refreshable view the app uses is a ScrollView, so the base is a ScrollView itself: a touch that
 * starts with the content at the top and is dragged down by more than PULL_DISTANCE_DP before it
 * is lifted starts a refresh and calls the OnRefreshListener. The refreshing state lasts until
 * onRefreshComplete(). No header is drawn; the last-updated label is only kept.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public abstract class PullToRefreshBase<T extends View> extends ScrollView {

    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pullStartedAtTop;
    private float pullStartY;
    private CharSequence lastUpdatedLabel;

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartedAtTop = getScrollY() == 0;
                pullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - pullStartY;
                float needed = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pullStartedAtTop && getScrollY() == 0 && pulled > needed && !refreshing) {
                    refreshing = true;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                }
                pullStartedAtTop = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartedAtTop = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
