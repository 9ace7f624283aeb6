package com.zallelin.nologin.customview;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch that draws itself: a rounded track, green when on and light grey when off, with
 * a white knob at the right end when on and at the left end when off. A tap toggles it and tells
 * the listener; setOn changes it from code without telling the listener.
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#E5E5E5");
	private static final int COLOR_KNOB_BORDER = Color.parseColor("#D0D0D0");

	private boolean on;
	/** Knob place: 0 at the left (off) end, 1 at the right (on) end. */
	private float knobPosition;
	private ValueAnimator animator;
	private OnSwitchStateChangeListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

	public ShSwitchView(Context context) {
		super(context);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		setOn(on, false);
	}

	/**
	 * Sets the state; with animated the knob slides over, else it jumps. The listener is not
	 * called.
	 */
	public void setOn(boolean on, boolean animated) {
		this.on = on;
		float target = on ? 1f : 0f;
		if (animator != null) {
			animator.cancel();
		}
		if (animated) {
			animator = ValueAnimator.ofFloat(knobPosition, target);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					knobPosition = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			knobPosition = target;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0
				&& event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
			performClick();
		}
		return true;
	}

	/**
	 * A tap: turns the switch over and tells the listener the new state.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		setOn(!on, true);
		if (listener != null) {
			listener.onSwitchStateChange(on);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
				resolveSize((int) (31 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = height / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor((Integer) argbEvaluator.evaluate(knobPosition, COLOR_OFF, COLOR_ON));
		rect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float border = height / 16f;
		float knobRadius = radius - border;
		float knobX = left + radius + (width - height) * knobPosition;
		float knobY = top + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, knobY, knobRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(COLOR_KNOB_BORDER);
		canvas.drawCircle(knobX, knobY, knobRadius, paint);
	}
}
