// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * One position on an axis with an optional label; without a label the value itself is shown.
 */
public class AxisValue {
    private float value;
    private char[] label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public char[] getLabel() {
        return label;
    }

    public AxisValue setLabel(char[] label) {
        this.label = label;
        return this;
    }
}
