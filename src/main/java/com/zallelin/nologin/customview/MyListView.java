package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.zallelin.nologin.ppg.javabeans.RyanMyListView;

/**
 * The list used inside scrolling parents; the same view as RyanMyListView under the name the
 * layouts use.
 */
public class MyListView extends RyanMyListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
