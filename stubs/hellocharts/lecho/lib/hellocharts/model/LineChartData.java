// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a LineChartView. Filled areas reach down to the base value (an infinite base value
 * means the bottom of the chart).
 */
public class LineChartData extends AbstractChartData {
    private List<Line> lines;
    private float baseValue;

    public LineChartData(List<Line> lines) {
        this.lines = lines == null ? new ArrayList<Line>() : lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }
}
