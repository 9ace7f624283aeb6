// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * Axes shared by the column and line chart data. A null axis is not drawn.
 */
public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisXTop;
    private Axis axisYLeft;

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisXTop() {
        return axisXTop;
    }

    public void setAxisXTop(Axis axisXTop) {
        this.axisXTop = axisXTop;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }
}
