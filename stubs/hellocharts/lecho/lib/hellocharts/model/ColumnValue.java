// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import lecho.lib.hellocharts.util.Utils;

/**
 * One sub-column: a value and the colour it is drawn in.
 */
public class ColumnValue {
    private float value;
    private int color = Utils.COLOR_BLUE;

    public ColumnValue() {
    }

    public ColumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
