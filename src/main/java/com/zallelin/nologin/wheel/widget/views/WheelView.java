package com.zallelin.nologin.wheel.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zallelin.nologin.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Vertical picker wheel. It shows visibleItems rows of the adapter's item views, the current
 * item in the middle row between two lines. Dragging moves the rows with the finger: whenever the
 * rows have moved by more than half a row, the neighbouring item becomes the current one and the
 * changing listeners are told. A fling keeps moving them, and when the rows stop they settle so
 * the current item sits in the middle. The scrolling listeners hear when a drag starts and when
 * the rows have settled. The wheel does not wrap around: it stops at the first and last item.
 */
public class WheelView extends View {

	private static final int SETTLE_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private int itemHeight;
	/**
	 * How far the rows are moved down from their resting place, in pixels; at most half a row
	 * either way.
	 */
	private int scrollingOffset;
	private boolean scrolling;
	private boolean touching;
	private float lastTouchY;
	private int lastScrollY;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final Paint linePaint = new Paint();

	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets the items. A current item beyond the new last item becomes the last item, without
	 * telling the listeners.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Puts the item at index in the middle at once. An index outside the items is ignored. The
	 * changing listeners are told when the current item changes.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private View itemView(int index) {
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return null;
		}
		return viewAdapter.getItem(index, null, null);
	}

	/**
	 * Rows are as high as the highest item view around the current item, or share an exact
	 * height equally.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		if (viewAdapter != null) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
				View view = itemView(i);
				if (view != null) {
					view.measure(unspecified, unspecified);
					maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
					maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
				}
			}
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight * visibleItems + verticalPadding, heightMeasureSpec);
		itemHeight = (height - verticalPadding) / visibleItems;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || itemHeight <= 0) {
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int middleTop = top + (bottom - top - itemHeight) / 2;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int widthSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = itemView(i);
			if (view == null) {
				continue;
			}
			// Measured on each draw, so text restyled by the callers shows.
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, right - left, itemHeight);
			canvas.save();
			canvas.translate(left, middleTop + scrollingOffset + (i - currentItem) * itemHeight);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		canvas.drawLine(left, middleTop, right, middleTop, linePaint);
		canvas.drawLine(left, middleTop + itemHeight, right, middleTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || itemHeight <= 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (scrolling && Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			}
			// scrollStep goes on with the fling or the settling.
			removeCallbacks(scrollStep);
			postOnAnimation(scrollStep);
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels (down when positive). The current item becomes
	 * currentItem - round(offset / itemHeight), kept between the first and the last item, and
	 * the offset keeps only the rest; at either end the rows go no further.
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int shift = Math.round((float) scrollingOffset / itemHeight);
		int target = Math.max(0, Math.min(count - 1, currentItem - shift));
		scrollingOffset -= (currentItem - target) * itemHeight;
		if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (target != currentItem) {
			int old = currentItem;
			currentItem = target;
			notifyChangingListeners(old, target);
		}
		invalidate();
	}

	/**
	 * One animation frame of a fling or of the settling; posts itself again until the rows rest,
	 * then tells the scrolling listeners.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (touching || !scrolling) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postOnAnimation(this);
			} else if (scrollingOffset != 0) {
				// Settle: move the current item back into the middle row.
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
				postOnAnimation(this);
			} else {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		}
	};
}
