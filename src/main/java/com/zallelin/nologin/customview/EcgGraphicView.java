package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * ECG trace: the owner fills the points x[i], y[i] (in pixels of this view) and calls
 * postInvalidate(); the points are joined in index order. It scrolls as the owner shifts the
 * values along the arrays.
 */
public class EcgGraphicView extends View {

	/** Points per trace, the owner's display length (12 seconds of 250 samples). */
	private static final int POINTS = 3000;

	public float[] x = new float[POINTS];
	public float[] y = new float[POINTS];

	private final Paint paint = new Paint();
	private final Path path = new Path();

	public EcgGraphicView(Context context) {
		super(context);
		init();
	}

	public EcgGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EcgGraphicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FA5528"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The owner sets both arrays to null when it is destroyed.
		float[] xs = x;
		float[] ys = y;
		if (xs == null || ys == null) {
			return;
		}
		path.reset();
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < xs.length; i++) {
			path.lineTo(xs[i], ys[i]);
		}
		canvas.drawPath(path, paint);
	}
}
