package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler to pick a value between a minimum and a maximum in steps of spanValue. The
 * ticks hang from a base line, one per step, itemSpacing apart: a long tick with its value
 * written under it every 10 steps, a middle tick every 5, short ones between. The value under
 * the centre indicator is the current value and is written above the ruler. Dragging or
 * flinging moves the scale; each time the value reaches another step the listener gets it, and
 * the scale settles on a step when it stops.
 */
public class DecimalScaleRulerView extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private static final int COLOR_LINE = Color.parseColor("#CCCCCC");
	private static final int COLOR_TEXT = Color.parseColor("#666666");
	private static final int COLOR_INDICATOR = Color.parseColor("#FA5528");

	private int itemSpacing;
	private int maxLineHeight;
	private int middleLineHeight;
	private int minLineHeight;
	private int textMarginTop;
	private int textSize;

	private float value;
	private int minValue;
	private int maxValue = 100;
	private int spanValue = 1;
	/** Scale position in pixels: 0 puts minValue under the indicator. */
	private float offset;
	private String drawValueText;
	private OnValueChangeListener listener;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public DecimalScaleRulerView(Context context) {
		this(context, null);
	}

	public DecimalScaleRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DecimalScaleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// The sizes SetUserInfoActivity passes, until setParam is called.
		setParam(dp(10), dp(32), dp(24), dp(14), dp(9), dp(12));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Sizes in pixels: the distance between two ticks, the heights of the long, middle and short
	 * ticks, the gap between a long tick and its value, and the size of that value's text.
	 */
	public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
			int textMarginTop, int textSize) {
		this.itemSpacing = itemSpacing;
		this.maxLineHeight = maxLineHeight;
		this.middleLineHeight = middleLineHeight;
		this.minLineHeight = minLineHeight;
		this.textMarginTop = textMarginTop;
		this.textSize = textSize;
		offset = Math.round((value - minValue) / spanValue) * itemSpacing;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the range and the value: defaultValue is limited to [minValue, maxValue] and moved to
	 * the nearest step. The listener is not called.
	 */
	public void initViewParam(float defaultValue, int minValue, int maxValue, int spanValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.spanValue = spanValue;
		scroller.forceFinished(true);
		float clamped = Math.max(minValue, Math.min(maxValue, defaultValue));
		int index = Math.round((clamped - minValue) / spanValue);
		value = minValue + index * spanValue;
		offset = index * itemSpacing;
		invalidate();
	}

	/**
	 * Text written for the current value instead of the value itself; null writes the value.
	 */
	public void setDrawValueText(String text) {
		this.drawValueText = text;
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	private float maxOffset() {
		return (float) (maxValue - minValue) / spanValue * itemSpacing;
	}

	/**
	 * Moves the scale to the given position (kept inside the range) and tells the listener when
	 * the value under the indicator changes: value = minValue + round(offset / itemSpacing) *
	 * spanValue.
	 */
	private void moveTo(float newOffset) {
		offset = Math.max(0, Math.min(maxOffset(), newOffset));
		float newValue = minValue + Math.round(offset / itemSpacing) * spanValue;
		if (newValue != value) {
			value = newValue;
			if (listener != null) {
				listener.onValueChange(value);
			}
		}
		invalidate();
	}

	/** Slides the scale onto the step of the current value. */
	private void settle() {
		int target = Math.round((value - minValue) / spanValue) * itemSpacing;
		if (target != (int) offset) {
			scroller.startScroll((int) offset, 0, target - (int) offset, 0, 200);
			removeCallbacks(scrollStep);
			postOnAnimation(scrollStep);
		} else {
			offset = target;
			invalidate();
		}
	}

	/** One animation frame of a fling or of the settling; posts itself again until it ends. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrX());
				if (scroller.isFinished()) {
					settle();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			lastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging to the left shows larger values.
			moveTo(offset + lastX - event.getX());
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling((int) offset, 0, -velocity, 0, 0, (int) maxOffset(), 0, 0);
				removeCallbacks(scrollStep);
				postOnAnimation(scrollStep);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Value text, gap, ticks, gap, tick values with room for their descent.
		int height = getPaddingTop() + textSize * 2 + textMarginTop + maxLineHeight + textMarginTop
				+ textSize * 3 / 2 + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;

		// The current value, above the ruler.
		textPaint.setColor(COLOR_INDICATOR);
		textPaint.setTextSize(textSize * 2);
		String text = drawValueText != null ? drawValueText : String.valueOf(Math.round(value));
		float baseLine = getPaddingTop() + textSize * 2;
		canvas.drawText(text, centerX, baseLine, textPaint);

		float top = baseLine + textMarginTop;
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1, itemSpacing / 8f));
		canvas.drawLine(0, top, getWidth(), top, linePaint);

		// The ticks that fit across the view, either side of the indicator.
		textPaint.setColor(COLOR_TEXT);
		textPaint.setTextSize(textSize);
		int steps = (maxValue - minValue) / spanValue;
		int half = (int) (centerX / itemSpacing) + 1;
		int first = Math.max(0, (int) (offset / itemSpacing) - half);
		int last = Math.min(steps, (int) (offset / itemSpacing) + half + 1);
		for (int i = first; i <= last; i++) {
			int tickValue = minValue + i * spanValue;
			float x = centerX + i * itemSpacing - offset;
			int lineHeight = minLineHeight;
			if (tickValue % (10 * spanValue) == 0) {
				lineHeight = maxLineHeight;
				canvas.drawText(String.valueOf(tickValue), x, top + maxLineHeight + textMarginTop + textSize, textPaint);
			} else if (tickValue % (5 * spanValue) == 0) {
				lineHeight = middleLineHeight;
			}
			canvas.drawLine(x, top, x, top + lineHeight, linePaint);
		}

		linePaint.setColor(COLOR_INDICATOR);
		linePaint.setStrokeWidth(Math.max(2, itemSpacing / 4f));
		canvas.drawLine(centerX, top, centerX, top + maxLineHeight + textMarginTop / 2f, linePaint);
	}
}
