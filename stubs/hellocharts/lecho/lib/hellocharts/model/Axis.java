// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis settings. Without values the chart makes evenly spaced ones from the visible range.
 * hasLines draws a grid line at every value; hasLeftLines draws the axis' own line along the
 * edge of the chart area.
 */
public class Axis {
    private List<AxisValue> values = new ArrayList<AxisValue>();
    private boolean hasLines;
    private boolean hasLeftLines = true;
    private boolean inside;
    private int lineColor = Color.LTGRAY;
    private int textColor = Color.GRAY;
    /** In sp. */
    private int textSize = 12;
    /** Labels are cut to this many characters; 0 means no limit. */
    private int maxLabelChars;

    public List<AxisValue> getValues() {
        return values;
    }

    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLeftLines() {
        return hasLeftLines;
    }

    public Axis setHasLeftLines(boolean hasLeftLines) {
        this.hasLeftLines = hasLeftLines;
        return this;
    }

    public boolean isInside() {
        return inside;
    }

    public Axis setInside(boolean inside) {
        this.inside = inside;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public Axis setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }
}
