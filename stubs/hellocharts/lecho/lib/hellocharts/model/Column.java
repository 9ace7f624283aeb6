// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One column, drawn at x = its index in the chart data, split into its sub-columns.
 */
public class Column {
    private List<ColumnValue> values;
    private boolean hasLabelsOnlyForSelected;

    public Column(List<ColumnValue> values) {
        this.values = values == null ? new ArrayList<ColumnValue>() : values;
    }

    public List<ColumnValue> getValues() {
        return values;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }
}
