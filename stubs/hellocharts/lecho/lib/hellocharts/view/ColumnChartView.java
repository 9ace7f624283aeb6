// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;

/**
 * Column chart: column i stands at x = i and takes three quarters of a unit, shared side by side
 * by its sub-columns, each drawn from 0 to its value in its own colour. A column set to show
 * labels only for the selected value shows the selected sub-column's value above it.
 */
public class ColumnChartView extends AbstractChartView {
    private static final float FILL_RATIO = 0.75f;

    private ColumnChartData data;
    private final Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(Utils.sp2px(scaledDensity, 12));
    }

    public void setColumnChartData(ColumnChartData data) {
        // A null data set is stored as it is here, so the view draws nothing and ignores touches.
        // The library's setColumnChartData instead puts its generated dummy data in place of null.
        this.data = data;
        onChartDataChanged();
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void calculateMaximumViewport(Viewport out) {
        List<Column> columns = data == null ? null : data.getColumns();
        out.left = -0.5f;
        out.right = columns == null ? 0.5f : columns.size() - 0.5f;
        out.bottom = 0;
        out.top = 0;
        if (columns != null) {
            for (Column column : columns) {
                for (ColumnValue value : column.getValues()) {
                    out.bottom = Math.min(out.bottom, value.getValue());
                    out.top = Math.max(out.top, value.getValue());
                }
            }
        }
        if (out.top <= out.bottom) {
            out.top = out.bottom + 1;
        }
    }

    private float columnWidth() {
        float width = currentViewport.width() > 0 ? currentViewport.width() : 1;
        return Math.max(1, contentRect.width() / width * FILL_RATIO);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<Column> columns = data.getColumns();
        float columnWidth = columnWidth();
        float baseY = computeY(Math.max(currentViewport.bottom, Math.min(0, currentViewport.top)));
        canvas.save();
        canvas.clipRect(contentRect);
        for (int i = 0; i < columns.size(); i++) {
            List<ColumnValue> values = columns.get(i).getValues();
            float left = computeX(i) - columnWidth / 2;
            if (values.isEmpty() || left + columnWidth < contentRect.left || left > contentRect.right) {
                continue;
            }
            float subWidth = columnWidth / values.size();
            for (int j = 0; j < values.size(); j++) {
                ColumnValue value = values.get(j);
                float y = computeY(value.getValue());
                columnPaint.setColor(value.getColor());
                canvas.drawRect(left + j * subWidth, Math.min(y, baseY), left + (j + 1) * subWidth,
                        Math.max(y, baseY), columnPaint);
            }
        }
        canvas.restore();
        drawSelectedLabel(canvas, columns, columnWidth);
    }

    private void drawSelectedLabel(Canvas canvas, List<Column> columns, float columnWidth) {
        if (selectedValue == null) {
            return;
        }
        int index = selectedValue.getFirstIndex();
        if (index < 0 || index >= columns.size() || !columns.get(index).hasLabelsOnlyForSelected()) {
            return;
        }
        List<ColumnValue> values = columns.get(index).getValues();
        if (values.isEmpty()) {
            return;
        }
        int sub = selectedValue.getSecondIndex();
        if (sub < 0 || sub >= values.size()) {
            sub = 0;
        }
        ColumnValue value = values.get(sub);
        float subWidth = columnWidth / values.size();
        float x = computeX(index) - columnWidth / 2 + (sub + 0.5f) * subWidth;
        if (x < contentRect.left || x > contentRect.right) {
            return;
        }
        float y = Math.min(computeY(value.getValue()), computeY(0)) - dp(4);
        y = Math.max(y, -labelPaint.ascent());
        labelPaint.setColor(value.getColor());
        labelPaint.setAlpha(255);
        canvas.drawText(formatValue(value.getValue()), x, y, labelPaint);
    }

    @Override
    protected SelectedValue findTouchedValue(float x, float y) {
        if (!contentRect.contains(x, y)) {
            return null;
        }
        List<Column> columns = data.getColumns();
        int index = Math.round(computeDataX(x));
        if (index < 0 || index >= columns.size() || columns.get(index).getValues().isEmpty()) {
            return null;
        }
        int count = columns.get(index).getValues().size();
        float columnWidth = columnWidth();
        int sub = (int) ((x - (computeX(index) - columnWidth / 2)) / (columnWidth / count));
        return new SelectedValue(index, Math.max(0, Math.min(count - 1, sub)), 0);
    }
}
