// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;

/**
 * Line chart: for each line the heart range bands, the filled area, the straight or cubic line,
 * the points in their shape and the labels (all, or only the selected one). The selected point
 * gets a light ring. setHasLableRect() frames the chart area.
 * <p>
 * Points of the BITMAP shape with a value of 0 or less are heart-rate slots without a reading and
 * are not drawn.
 */
public class LineChartView extends AbstractChartView {

    /** Told about taps on the chart. */
    public interface LineChartOnValueTouchListener {
        void onValueTouched(int selectedLine, int selectedValue, PointValue value);

        void onNothingTouched();
    }

    private LineChartData data;
    private LineChartOnValueTouchListener onValueTouchListener;
    private boolean hasLableRect;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path linePath = new Path();
    private final Path areaPath = new Path();
    private final RectF labelRect = new RectF();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(Utils.sp2px(scaledDensity, 12));
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        onChartDataChanged();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public void setOnValueTouchListener(LineChartOnValueTouchListener listener) {
        onValueTouchListener = listener;
    }

    /** Draws a frame around the chart area in the axes' text colour. */
    public void setHasLableRect() {
        hasLableRect = true;
        invalidate();
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void notifyValueTouched(SelectedValue value) {
        if (onValueTouchListener != null) {
            PointValue point = data.getLines().get(value.getFirstIndex()).getValues().get(value.getSecondIndex());
            onValueTouchListener.onValueTouched(value.getFirstIndex(), value.getSecondIndex(), point);
        }
    }

    @Override
    protected void notifyNothingTouched() {
        if (onValueTouchListener != null) {
            onValueTouchListener.onNothingTouched();
        }
    }

    @Override
    protected void calculateMaximumViewport(Viewport out) {
        boolean first = true;
        out.left = out.right = out.bottom = out.top = 0;
        if (data != null) {
            for (Line line : data.getLines()) {
                for (PointValue value : line.getValues()) {
                    if (first || value.getX() < out.left) {
                        out.left = value.getX();
                    }
                    if (first || value.getX() > out.right) {
                        out.right = value.getX();
                    }
                    if (first || value.getY() < out.bottom) {
                        out.bottom = value.getY();
                    }
                    if (first || value.getY() > out.top) {
                        out.top = value.getY();
                    }
                    first = false;
                }
            }
        }
        if (out.right <= out.left) {
            out.right = out.left + 1;
        }
        if (out.top <= out.bottom) {
            out.top = out.bottom + 1;
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<Line> lines = data.getLines();
        canvas.save();
        canvas.clipRect(contentRect);
        for (Line line : lines) {
            drawHeartRanges(canvas, line);
        }
        for (Line line : lines) {
            drawLine(canvas, line);
        }
        canvas.restore();
        for (int i = 0; i < lines.size(); i++) {
            drawPoints(canvas, i, lines.get(i));
        }
        for (int i = 0; i < lines.size(); i++) {
            drawLabels(canvas, i, lines.get(i));
        }
        if (hasLableRect) {
            Axis axis = data.getAxisYLeft() != null ? data.getAxisYLeft() : data.getAxisXBottom();
            linePaint.setColor(axis != null ? axis.getTextColor() : Color.GRAY);
            linePaint.setStrokeWidth(dp(1));
            canvas.drawRect(contentRect, linePaint);
        }
    }

    /** Band i (from index 1) runs from range[i] up to the next threshold, the last one to the top. */
    private void drawHeartRanges(Canvas canvas, Line line) {
        float[] range = line.getHeartRange();
        if (range == null) {
            return;
        }
        for (int i = 1; i < range.length; i++) {
            float low = range[i];
            float high = i + 1 < range.length ? range[i + 1] : currentViewport.top;
            if (high <= low) {
                continue;
            }
            fillPaint.setColor(line.getColor());
            fillPaint.setAlpha(Math.min(255, 0x12 * i));
            canvas.drawRect(contentRect.left, computeY(high), contentRect.right, computeY(low), fillPaint);
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        List<PointValue> values = line.getValues();
        if (values.isEmpty() || (!line.hasLines() && !line.isFilled())) {
            return;
        }
        linePath.reset();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            float x = computeX(values.get(i).getX());
            float y = computeY(values.get(i).getY());
            if (i == 0) {
                linePath.moveTo(x, y);
            } else if (line.isCubic()) {
                // Each segment's control points sit at the midpoint between its two ends, at the
                // ends' own heights, so the curve depends only on the two points it joins.
                // Hellocharts' own cubic lines also take the neighbouring points into account, so
                // curves here can differ in shape from the library's.
                float midX = (prevX + x) / 2;
                linePath.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                linePath.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (line.isFilled()) {
            float base = data.getBaseValue();
            float baseY = Float.isInfinite(base) || Float.isNaN(base) ? contentRect.bottom
                    : computeY(Math.max(currentViewport.bottom, Math.min(base, currentViewport.top)));
            areaPath.set(linePath);
            areaPath.lineTo(prevX, baseY);
            areaPath.lineTo(computeX(values.get(0).getX()), baseY);
            areaPath.close();
            fillPaint.setColor(line.getColor());
            fillPaint.setAlpha(line.getAreaTransparency());
            canvas.drawPath(areaPath, fillPaint);
        }
        if (line.hasLines()) {
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(dp(line.getStrokeWidth()));
            canvas.drawPath(linePath, linePaint);
        }
    }

    private boolean isHidden(Line line, PointValue value) {
        float x = computeX(value.getX());
        return x < contentRect.left - 1 || x > contentRect.right + 1
                || (line.getShape() == ValueShape.BITMAP && value.getY() <= 0);
    }

    private boolean isSelected(int lineIndex, int valueIndex) {
        return selectedValue != null && selectedValue.getFirstIndex() == lineIndex
                && selectedValue.getSecondIndex() == valueIndex;
    }

    /** The bitmap the point is drawn with, or null for a dot. */
    private Bitmap pointBitmap(Line line, PointValue value) {
        if (line.getShape() == ValueShape.ZALLELIN) {
            return line.getZallelinBitMap();
        }
        if (line.getShape() != ValueShape.BITMAP || line.getShapeBitmaps() == null || line.getShapeBitmaps().isEmpty()) {
            return null;
        }
        int index = 0;
        float[] range = line.getHeartRange();
        if (range != null) {
            for (int i = 1; i < range.length; i++) {
                if (value.getY() >= range[i]) {
                    index = i;
                }
            }
        }
        return line.getShapeBitmaps().get(Math.min(index, line.getShapeBitmaps().size() - 1));
    }

    /** Half the height of the drawn point. */
    private float pointOffset(Line line, PointValue value) {
        Bitmap bitmap = pointBitmap(line, value);
        return bitmap != null ? bitmap.getHeight() / 2f : dp(line.getPointRadius());
    }

    private void drawPoints(Canvas canvas, int lineIndex, Line line) {
        if (!line.hasPoints()) {
            return;
        }
        List<PointValue> values = line.getValues();
        for (int i = 0; i < values.size(); i++) {
            PointValue value = values.get(i);
            if (isHidden(line, value)) {
                continue;
            }
            float x = computeX(value.getX());
            float y = computeY(value.getY());
            fillPaint.setColor(line.getColor());
            if (isSelected(lineIndex, i)) {
                fillPaint.setAlpha(0x60);
                canvas.drawCircle(x, y, pointOffset(line, value) + dp(4), fillPaint);
                fillPaint.setColor(line.getColor());
            }
            Bitmap bitmap = pointBitmap(line, value);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, bitmapPaint);
            } else if (line.getShape() != ValueShape.BITMAP) {
                canvas.drawCircle(x, y, dp(line.getPointRadius()), fillPaint);
            }
        }
    }

    /** Labels sit above the point, on the line's label bitmap when it has one. */
    private void drawLabels(Canvas canvas, int lineIndex, Line line) {
        List<PointValue> values = line.getValues();
        Bitmap background = line.getLaberBitmap();
        float pad = dp(4);
        float ascent = labelPaint.ascent();
        float descent = labelPaint.descent();
        for (int i = 0; i < values.size(); i++) {
            PointValue value = values.get(i);
            boolean show = line.hasLabelsOnlyForSelected() ? isSelected(lineIndex, i) : line.hasLabels();
            if (!show || isHidden(line, value)) {
                continue;
            }
            String text = value.getLabel() != null ? new String(value.getLabel()) : formatValue(value.getY());
            float width = labelPaint.measureText(text) + 2 * pad;
            float height = descent - ascent + 2 * pad;
            if (background != null) {
                width = Math.max(width, background.getWidth());
                height = Math.max(height, background.getHeight());
            }
            float x = computeX(value.getX());
            float y = computeY(value.getY());
            float offset = (line.hasPoints() ? pointOffset(line, value) : 0) + pad;
            labelRect.set(x - width / 2, y - offset - height, x + width / 2, y - offset);
            if (labelRect.top < 0) {
                labelRect.offsetTo(labelRect.left, y + offset);
            }
            if (labelRect.left < 0) {
                labelRect.offsetTo(0, labelRect.top);
            } else if (labelRect.right > getWidth()) {
                labelRect.offsetTo(getWidth() - width, labelRect.top);
            }
            if (background != null) {
                canvas.drawBitmap(background, null, labelRect, bitmapPaint);
                labelPaint.setColor(Color.WHITE);
            } else {
                labelPaint.setColor(line.getColor());
            }
            canvas.drawText(text, labelRect.centerX(), labelRect.centerY() - (ascent + descent) / 2, labelPaint);
        }
    }

    @Override
    protected SelectedValue findTouchedValue(float x, float y) {
        SelectedValue best = null;
        float bestDistance = Float.MAX_VALUE;
        List<Line> lines = data.getLines();
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            float radius = dp(24) + dp(line.getPointRadius());
            List<PointValue> values = line.getValues();
            for (int j = 0; j < values.size(); j++) {
                if (isHidden(line, values.get(j))) {
                    continue;
                }
                float distance = (float) Math.hypot(computeX(values.get(j).getX()) - x, computeY(values.get(j).getY()) - y);
                if (distance <= radius && distance < bestDistance) {
                    bestDistance = distance;
                    best = new SelectedValue(i, j, 0);
                }
            }
        }
        return best;
    }
}
