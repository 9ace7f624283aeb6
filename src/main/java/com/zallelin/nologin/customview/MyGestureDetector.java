package com.zallelin.nologin.customview;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Gesture detector of the scrolling charts; the plain platform behaviour.
 */
public class MyGestureDetector extends GestureDetector {

	public MyGestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}
}
