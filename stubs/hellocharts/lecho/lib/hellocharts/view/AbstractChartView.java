// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;

/**
 * Base of the chart views: keeps the maximum and current viewport, maps data coordinates to
 * pixels inside the chart area, draws the axes and handles touch.
 * <p>
 * With viewport calculation enabled (the default) every new data set recalculates the maximum
 * viewport and shows all of it; disabled, the viewports set by the caller stay. A tap reports the
 * touched value; with value selection enabled it stays selected, otherwise it is selected only
 * while the finger is down. With zoom enabled a horizontal drag moves the current viewport
 * inside the maximum one; zoom type and maximum zoom are only stored or used as a lower bound on
 * the visible width.
 */
public abstract class AbstractChartView extends View {
    private static final int AXIS_BOTTOM = 0;
    private static final int AXIS_TOP = 1;
    private static final int AXIS_LEFT = 2;

    protected final Viewport currentViewport = new Viewport();
    protected final Viewport maximumViewport = new Viewport();
    /** The chart area in pixels, inside the padding and the axis labels. */
    protected final RectF contentRect = new RectF();
    protected SelectedValue selectedValue;
    protected float density;
    protected float scaledDensity;

    private boolean viewportCalculationEnabled = true;
    private boolean valueSelectionEnabled;
    private boolean zoomEnabled = true;
    private ZoomType zoomType;
    private float maxZoom = 20;

    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisLinePaint = new Paint();
    private int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;
    private SelectedValue touchedValue;
    private SelectedValue selectionBeforeTouch;

    public AbstractChartView(Context context) {
        this(context, null);
    }

    public AbstractChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The data being drawn, or null. */
    protected abstract AbstractChartData getChartData();

    /** Writes the range that holds all the data into out. */
    protected abstract void calculateMaximumViewport(Viewport out);

    /** Draws the data; contentRect and the viewport are ready. */
    protected abstract void drawChart(Canvas canvas);

    /** The value under the given pixel, or null. */
    protected abstract SelectedValue findTouchedValue(float x, float y);

    /** Called when a tap hits a value. */
    protected void notifyValueTouched(SelectedValue value) {
    }

    /** Called when a tap hits no value. */
    protected void notifyNothingTouched() {
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    /**
     * Shows the given range (there is no animation). A range whose right is not past its left
     * keeps the present width and only moves to the new left.
     */
    public void setCurrentViewport(Viewport viewport, boolean animate) {
        float width = currentViewport.width();
        currentViewport.set(viewport);
        if (viewport.width() <= 0 && width > 0) {
            currentViewport.right = viewport.left + width;
        }
        constrainCurrentViewport();
        invalidate();
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport.set(viewport);
        if (currentViewport.width() <= 0 || currentViewport.height() <= 0) {
            currentViewport.set(maximumViewport);
        } else {
            constrainCurrentViewport();
        }
        invalidate();
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        viewportCalculationEnabled = enabled;
    }

    public void setValueSelectionEnabled(boolean enabled) {
        valueSelectionEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public void setMaxZoom(float maxZoom) {
        if (maxZoom >= 1) {
            this.maxZoom = maxZoom;
        }
    }

    /** Marks a value as selected; indexes that do not exist select nothing visible. */
    public void selectValue(SelectedValue selectedValue) {
        this.selectedValue = selectedValue;
        invalidate();
    }

    /** Subclasses call this after new data is set. */
    protected void onChartDataChanged() {
        if (viewportCalculationEnabled) {
            calculateMaximumViewport(maximumViewport);
            currentViewport.set(maximumViewport);
        }
        invalidate();
    }

    /** Keeps the current viewport inside the maximum one and not narrower than maxZoom allows. */
    private void constrainCurrentViewport() {
        Viewport max = maximumViewport;
        Viewport cur = currentViewport;
        if (max.width() > 0) {
            float width = Math.min(Math.max(cur.width(), max.width() / maxZoom), max.width());
            float left = Math.max(max.left, Math.min(cur.left, max.right - width));
            cur.left = left;
            cur.right = left + width;
        }
        if (max.height() > 0) {
            float height = Math.min(Math.max(cur.height(), max.height() / maxZoom), max.height());
            float bottom = Math.max(max.bottom, Math.min(cur.bottom, max.top - height));
            cur.bottom = bottom;
            cur.top = bottom + height;
        }
    }

    protected float dp(float value) {
        return value * density;
    }

    protected float computeX(float x) {
        float width = currentViewport.width() > 0 ? currentViewport.width() : 1;
        return contentRect.left + (x - currentViewport.left) * contentRect.width() / width;
    }

    protected float computeY(float y) {
        float height = currentViewport.height() > 0 ? currentViewport.height() : 1;
        return contentRect.bottom - (y - currentViewport.bottom) * contentRect.height() / height;
    }

    /** The data x at the given pixel. */
    protected float computeDataX(float pixelX) {
        float width = currentViewport.width() > 0 ? currentViewport.width() : 1;
        return currentViewport.left + (pixelX - contentRect.left) * width / contentRect.width();
    }

    /** Whole numbers without decimals, others with one. */
    protected static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(Math.round(value * 10) / 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AbstractChartData data = getChartData();
        if (data == null) {
            return;
        }
        computeContentRect(data);
        if (contentRect.width() <= 0 || contentRect.height() <= 0) {
            return;
        }
        drawGridLines(canvas, data.getAxisXBottom(), true);
        drawGridLines(canvas, data.getAxisXTop(), true);
        drawGridLines(canvas, data.getAxisYLeft(), false);
        drawChart(canvas);
        drawAxis(canvas, data.getAxisXBottom(), AXIS_BOTTOM);
        drawAxis(canvas, data.getAxisXTop(), AXIS_TOP);
        drawAxis(canvas, data.getAxisYLeft(), AXIS_LEFT);
    }

    private void computeContentRect(AbstractChartData data) {
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float margin = dp(4);
        Axis axisY = data.getAxisYLeft();
        if (axisY != null && !axisY.isInside()) {
            setAxisPaint(axisY);
            float widest = 0;
            for (AxisValue value : axisValues(axisY, false)) {
                widest = Math.max(widest, axisTextPaint.measureText(labelOf(axisY, value)));
            }
            if (widest > 0) {
                contentRect.left += widest + margin;
            }
        }
        Axis axisBottom = data.getAxisXBottom();
        if (axisBottom != null && hasText(axisBottom)) {
            setAxisPaint(axisBottom);
            contentRect.bottom -= axisTextPaint.descent() - axisTextPaint.ascent() + margin;
        }
        Axis axisTop = data.getAxisXTop();
        if (axisTop != null && hasText(axisTop)) {
            setAxisPaint(axisTop);
            contentRect.top += axisTextPaint.descent() - axisTextPaint.ascent() + margin;
        }
    }

    private void setAxisPaint(Axis axis) {
        axisTextPaint.setColor(axis.getTextColor());
        axisTextPaint.setTextSize(Utils.sp2px(scaledDensity, axis.getTextSize()));
    }

    /** The axis' own values, or evenly spaced ones over the visible range when it has none. */
    private List<AxisValue> axisValues(Axis axis, boolean horizontal) {
        if (!axis.getValues().isEmpty()) {
            return axis.getValues();
        }
        List<AxisValue> values = new ArrayList<AxisValue>();
        float start = horizontal ? currentViewport.left : currentViewport.bottom;
        float end = horizontal ? currentViewport.right : currentViewport.top;
        if (end <= start) {
            return values;
        }
        // a step of 1, 2 or 5 times a power of ten that gives about four divisions
        double raw = (end - start) / 4.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
        for (double v = Math.ceil(start / step) * step; v <= end; v += step) {
            values.add(new AxisValue((float) v));
        }
        return values;
    }

    private String labelOf(Axis axis, AxisValue value) {
        String label = value.getLabel() != null ? new String(value.getLabel()) : formatValue(value.getValue());
        if (axis.getMaxLabelChars() > 0 && label.length() > axis.getMaxLabelChars()) {
            label = label.substring(0, axis.getMaxLabelChars());
        }
        return label;
    }

    private boolean hasText(Axis axis) {
        if (axis.getValues().isEmpty()) {
            return true;
        }
        for (AxisValue value : axis.getValues()) {
            if (value.getLabel() == null || value.getLabel().length > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean inRange(float value, float from, float to) {
        return value >= from && value <= to;
    }

    private void drawGridLines(Canvas canvas, Axis axis, boolean horizontal) {
        if (axis == null || !axis.hasLines()) {
            return;
        }
        axisLinePaint.setColor(axis.getLineColor());
        for (AxisValue value : axisValues(axis, horizontal)) {
            float v = value.getValue();
            if (horizontal && inRange(v, currentViewport.left, currentViewport.right)) {
                float x = computeX(v);
                canvas.drawLine(x, contentRect.top, x, contentRect.bottom, axisLinePaint);
            } else if (!horizontal && inRange(v, currentViewport.bottom, currentViewport.top)) {
                float y = computeY(v);
                canvas.drawLine(contentRect.left, y, contentRect.right, y, axisLinePaint);
            }
        }
    }

    private void drawAxis(Canvas canvas, Axis axis, int position) {
        if (axis == null) {
            return;
        }
        setAxisPaint(axis);
        float margin = dp(4);
        float ascent = axisTextPaint.ascent();
        float descent = axisTextPaint.descent();
        float lastEnd = -Float.MAX_VALUE;
        for (AxisValue value : axisValues(axis, position != AXIS_LEFT)) {
            String label = labelOf(axis, value);
            float v = value.getValue();
            if (label.length() == 0) {
                continue;
            }
            if (position == AXIS_LEFT) {
                if (!inRange(v, currentViewport.bottom, currentViewport.top)) {
                    continue;
                }
                float y = computeY(v) - (ascent + descent) / 2;
                if (axis.isInside()) {
                    axisTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, contentRect.left + margin, y, axisTextPaint);
                } else {
                    axisTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, contentRect.left - margin, y, axisTextPaint);
                }
            } else {
                if (!inRange(v, currentViewport.left, currentViewport.right)) {
                    continue;
                }
                float y = position == AXIS_BOTTOM ? contentRect.bottom + margin - ascent
                        : contentRect.top - margin - descent;
                // As the library does, a label that would overlap the one before it is left out.
                float x = computeX(v);
                float half = axisTextPaint.measureText(label) / 2;
                if (x - half < lastEnd) {
                    continue;
                }
                lastEnd = x + half + margin;
                axisTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, y, axisTextPaint);
            }
        }
        if (axis.hasLeftLines()) {
            axisLinePaint.setColor(axis.getLineColor());
            if (position == AXIS_LEFT) {
                canvas.drawLine(contentRect.left, contentRect.top, contentRect.left, contentRect.bottom, axisLinePaint);
            } else {
                float y = position == AXIS_BOTTOM ? contentRect.bottom : contentRect.top;
                canvas.drawLine(contentRect.left, y, contentRect.right, y, axisLinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChartData() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            lastX = downX;
            dragging = false;
            selectionBeforeTouch = selectedValue;
            touchedValue = findTouchedValue(event.getX(), event.getY());
            if (touchedValue != null) {
                selectedValue = touchedValue;
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            // Only a one-finger horizontal drag that moves the viewport is handled here. The
            // hellocharts library also zooms by pinch and double tap, scrolls along the axes its
            // zoom type allows, and lets the viewport fling after the finger lifts; this stub does
            // none of that.
            if (!dragging && zoomEnabled && Math.abs(event.getX() - downX) > touchSlop
                    && currentViewport.width() < maximumViewport.width()) {
                dragging = true;
                selectedValue = selectionBeforeTouch;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (dragging && contentRect.width() > 0) {
                float delta = (lastX - event.getX()) * currentViewport.width() / contentRect.width();
                currentViewport.left += delta;
                currentViewport.right += delta;
                constrainCurrentViewport();
                invalidate();
            }
            lastX = event.getX();
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                if (touchedValue != null) {
                    selectedValue = valueSelectionEnabled ? touchedValue : null;
                    notifyValueTouched(touchedValue);
                } else {
                    selectedValue = null;
                    notifyNothingTouched();
                }
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            selectedValue = selectionBeforeTouch;
            invalidate();
            return true;
        default:
            return true;
        }
    }
}
