package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Base of the chart views: holds resolution_ratio, the factor their sizes are multiplied by.
 */
public class BaseCustomView extends View {

	/**
	 * Screen size against a 480x800 reference, the smaller axis ratio. A 1080x1920 screen gives
	 * min(2.25, 2.4) = 2.25. Set before the subclass constructors go on.
	 */
	protected float resolution_ratio = 0;

	public BaseCustomView(Context context) {
		super(context);
		init();
	}

	public BaseCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		resolution_ratio = Math.min(dm.widthPixels / 480f, dm.heightPixels / 800f);
	}
}
