/*
 * Draws a centred badge: two translucent white discs behind a fixed bitmap, ringed by a red
 * round-capped arc whose sweep follows a progress fraction. startAnim animates that fraction
 * through the "progress" property, which ObjectAnimator drives by calling setProgress.
 */
package com.zallelin.nologin.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

public class B018Cicle extends View {
	private Context context;
	private int bigSqure;
	private int strokeWidth;
	private int width, height;
	private Paint bigPaint;
	private float endAngel = 0;
	private RectF rectF;
	private Bitmap bitmap;
	private float start;
	private Paint smallPaint;
	private int colorOut = Color.parseColor("#60ffffff");
	private int colorInt = Color.parseColor("#a0ffffff");

	public B018Cicle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		width = ScreenUtils.getScreenWidth(context)/2;
		bigSqure = ScreenUtils.dip2px(context, 100);
		// This height is only a first value. onMeasure replaces it with the measured height, and
		// onDraw centres vertically at height / 2.
		height = bigSqure + ScreenUtils.dip2px(context, 30);
		strokeWidth = ScreenUtils.dip2px(context, 5);
		init();
	}

	private void init() {
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b018_cicle_center);
		bigPaint = new Paint();
		bigPaint.setStrokeWidth(2);
		bigPaint.setStyle(Paint.Style.FILL);
		bigPaint.setAntiAlias(true);
		rectF = new RectF();

		smallPaint = new Paint();
		smallPaint.setColor(Color.parseColor("#ef5132"));
		smallPaint.setStyle(Paint.Style.STROKE);
		smallPaint.setAntiAlias(true);
		smallPaint.setStrokeWidth(ScreenUtils.dip2px(context, 4));
		smallPaint.setStrokeCap(Paint.Cap.ROUND);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the drawing center keeps using half the screen width
		int width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc's box is 1 dp wider on each side than the outer disc. For example, a 100 px
		// bitmap with strokeWidth 10 px gives an outer radius of 50 + 70 = 120, an inner one of
		// 100, and an arc box half-size of 120 px plus 1 dp.
		int hegithSpace = bitmap.getHeight() / 2 + strokeWidth * 7 + ScreenUtils.dip2px(context, 1);
		int space = bitmap.getWidth() / 2 + strokeWidth * 7 + ScreenUtils.dip2px(context, 1);
		rectF.set(width - space, height / 2 - hegithSpace, width + space, height / 2 + hegithSpace);
		bigPaint.setColor(colorOut);
		canvas.drawCircle(width, height / 2, bitmap.getWidth() / 2 + strokeWidth * 7, bigPaint);
		bigPaint.setColor(colorInt);
		canvas.drawCircle(width, height / 2, bitmap.getWidth() / 2 + strokeWidth * 5, bigPaint);
		canvas.drawBitmap(bitmap, width - (bitmap.getWidth() / 2), height / 2 - (bitmap.getHeight() / 2), bigPaint);
		// Start angle 90 is the bottom of the circle and the sweep runs clockwise, so progress
		// 0.25 gives 90 degrees ending at the left.
		canvas.drawArc(rectF, 90, endAngel, false, smallPaint); 
	}

	public void setProgress(float progress) {
		// Progress 1 is a full circle; values outside 0 to 1 reach drawArc as they are.
		endAngel = (360 * (progress));
		postInvalidate();
	}

	public void startAnim(float end) {
		// start holds the last target, so each animation begins where the previous one was headed,
		// and asking for the same target again does nothing.
		if (start == end) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", start, end);
		start = end;
		animator.setDuration(500).start();
	}

}
