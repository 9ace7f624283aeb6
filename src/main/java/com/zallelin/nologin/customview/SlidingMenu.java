package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Side menu of the main screen. Its one child is a horizontal row of the menu (first) and the
 * content (second). The content is as wide as this view and the menu 4/5 of it; closed, the
 * view is scrolled by the menu width so that only the content shows, open it is scrolled to 0.
 * toggle() slides it over; a drag moves it with the finger and on release it settles open when
 * less than half of the menu width is scrolled away, else closed.
 */
public class SlidingMenu extends HorizontalScrollView {

	/** Whether the menu is shown (or sliding in). */
	public boolean isOpen;

	private int menuWidth;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup row = (ViewGroup) getChildAt(0);
		View menu = row.getChildAt(0);
		View content = row.getChildAt(1);
		menuWidth = width * 4 / 5;
		menu.getLayoutParams().width = menuWidth;
		content.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	/**
	 * Focus moving to a view in the menu or the content never slides the menu; only toggle() and
	 * drags do.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (getScrollX() < menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return handled;
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	private void closeMenu() {
		isOpen = false;
		smoothScrollTo(menuWidth, 0);
	}
}
