/*
 * Draws a step ring with three parts: a glowing white disc, a progress arc of radius bigSqure
 * starting at the bottom, and a small glowing ball riding the arc's end. The centre sits at half
 * the screen width across and half the measured height down. Progress is a fraction turned into
 * degrees. It is set directly by setProgress or update, or animated by startAnim through the
 * "progress" property.
 */
package com.zallelin.nologin.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

public class CicleProgress extends View {
	private int width;
	private int height;
	private Paint progressPaint;
	private Paint bgCiclePaint;
	private float endAngel = 0;
	private RectF rectF;
	private float cicleRadius;
	private int bigSqure;
	private Paint ballPaint;
	private String topTxt = "步数";
	private String bottomTxt = "0";
	private float start = 0;
	private int blurWidth;
	private int strokeWidth;
	private int ballColor;
	private int outCicleSqure;
	private int blurWitdhOut;
	private int txtSize;

	public CicleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mCicleProgress);

		// The ball colour comes from the mcp_ballColor attribute and defaults to the same colour
		// resource as the arc.
		ballColor = ta.getColor(R.styleable.mCicleProgress_mcp_ballColor, getResources().getColor(R.color.Home_activitychart_color));

		width = ScreenUtils.getScreenWidth(context) / 2;
		bigSqure = ScreenUtils.dip2px(context, 70);
		outCicleSqure = bigSqure + ScreenUtils.dip2px(context, 10);
		height = bigSqure + ScreenUtils.dip2px(context, 30);
		strokeWidth = ScreenUtils.dip2px(context, 2);
		cicleRadius = ScreenUtils.dip2px(context, 6);
		txtSize = ScreenUtils.dip2px(context, 20);
		blurWidth = ScreenUtils.dip2px(context, 3);
		blurWitdhOut = ScreenUtils.dip2px(context, 12);

		init();
	} 

	private void init() {
		rectF = new RectF();
		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(R.color.Home_activitychart_color));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(strokeWidth);

		ballPaint = new Paint();

		ballPaint.setColor(ballColor);
		ballPaint.setAntiAlias(true);
		ballPaint.setTextSize(txtSize);
		// Both paints draw a glow through shadow layers, so the view is put on a software layer;
		// the second call repeats this with the other paint.
		setLayerType(View.LAYER_TYPE_SOFTWARE, ballPaint);
		ballPaint.setShadowLayer(blurWidth, 0, 0, ballColor);

		bgCiclePaint = new Paint();
		bgCiclePaint.setColor(Color.WHITE);
		bgCiclePaint.setAntiAlias(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE, bgCiclePaint);
		bgCiclePaint.setShadowLayer(blurWitdhOut, 0, 0, Color.WHITE);
		bgCiclePaint.setTextSize(txtSize * 2);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc's bounds are the square of half-side bigSqure around the centre, so the arc lies
		// inside the white disc of radius bigSqure plus 10 dp.
		rectF.set(width - bigSqure, height - bigSqure, width + bigSqure, height + bigSqure);

		canvas.drawCircle(width, height, outCicleSqure, bgCiclePaint);

		canvas.drawArc(rectF, 90, endAngel, false, progressPaint);
		drawCicle(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the vertical centre comes from the measurement, as half the measured height; the
		// horizontal centre stays at half the screen width.
		height = MeasureSpec.getSize(heightMeasureSpec);
		height = height / 2;

	}


	private void drawCicle(Canvas canvas) {
		// Turns the sweep angle into the point at the arc's end. Angle 0 gives (width, height +
		// bigSqure), the bottom, and 90 gives (width - bigSqure, height), the left, matching
		// drawArc's clockwise sweep from 90.
		float ballX = (float) Math.sin(endAngel * Math.PI / 180);
		float ballY = (float) Math.cos(endAngel * Math.PI / 180);
		float x = ballX * bigSqure;
		float y = ballY * bigSqure;
		canvas.drawCircle(width - x, height + y, cicleRadius, ballPaint);
	}

	public void setProgress(float progress) {
		endAngel = (360 * (progress));
		postInvalidate();
	}

	/**
	 * start keeps the last target so the next animation continues from it, and equal targets are
	 * skipped. The animation runs 800 ms with a decelerating curve.
	 */
	public void startAnim(float end) {
		if (start == end) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", start, end);
		start = end;
		AnimatorSet set = new AnimatorSet();
		set.setDuration(800);
		set.setInterpolator(new DecelerateInterpolator());
		set.setTarget(CicleProgress.this);
		set.play(animator);
		set.start();
	}

	public void setBottomText(int step) { 
		bottomTxt = String.valueOf(step);
		postInvalidate();
	}

	/**
	 * Jumps straight to the angle without animating and leaves start untouched, so a later
	 * startAnim still begins from its previous target.
	 */
	public void update(int step, float angle) {
		bottomTxt = String.valueOf(step);
		endAngel = (360 * (angle));
		postInvalidate();
	}

	/**
	 * The shadow is reset too so the glow takes the new colour; the white disc keeps its colour.
	 */
	public void changeCicleColor(int color) {
		progressPaint.setColor(color);
		ballPaint.setColor(color);
		ballPaint.setShadowLayer(blurWidth, 0, 0, color);
		postInvalidate();
	}

	public void update(int step, String bottomText, String topText) {
		bottomTxt = bottomText;
		topTxt = topText;
		postInvalidate();
	}

}
