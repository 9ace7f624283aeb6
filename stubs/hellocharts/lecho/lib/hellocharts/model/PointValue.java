// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * One point of a line, with an optional label; without a label the y value is shown.
 */
public class PointValue {
    private float x;
    private float y;
    private char[] label;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public char[] getLabel() {
        return label;
    }

    public PointValue setLabel(char[] label) {
        this.label = label;
        return this;
    }
}
