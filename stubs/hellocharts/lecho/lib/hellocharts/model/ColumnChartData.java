// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a ColumnChartView.
 */
public class ColumnChartData extends AbstractChartData {
    private List<Column> columns;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns == null ? new ArrayList<Column>() : columns;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
