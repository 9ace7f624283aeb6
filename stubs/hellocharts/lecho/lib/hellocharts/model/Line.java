// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.Utils;

/**
 * One line of a LineChartView and how it is drawn. Sizes (stroke width, point radius) are in dp.
 * The project's additions: the ZALLELIN point bitmap, a bitmap drawn behind labels, and heart
 * ranges (ascending thresholds; from index 1 on each one starts a band that is tinted and picks
 * the BITMAP shape's bitmap of the same index).
 */
public class Line {
    private List<PointValue> values;
    private int color = Utils.COLOR_BLUE;
    private int areaTransparency = 64;
    private int strokeWidth = 3;
    private int pointRadius = 6;
    private boolean cubic;
    private boolean filled;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private ArrayList<Bitmap> shapeBitmaps;
    private Bitmap zallelinBitMap;
    private Bitmap laberBitmap;
    private float[] heartRange;

    public Line(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getAreaTransparency() {
        return areaTransparency;
    }

    public Line setAreaTransparency(int areaTransparency) {
        this.areaTransparency = areaTransparency;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public ValueShape getShape() {
        return shape;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    /** Sets the shape together with the bitmaps the BITMAP shape chooses from. */
    public void setShape(ValueShape shape, ArrayList<Bitmap> bitmaps) {
        this.shape = shape;
        this.shapeBitmaps = bitmaps;
    }

    public ArrayList<Bitmap> getShapeBitmaps() {
        return shapeBitmaps;
    }

    public Bitmap getZallelinBitMap() {
        return zallelinBitMap;
    }

    public void setZallelinBitMap(Bitmap zallelinBitMap) {
        this.zallelinBitMap = zallelinBitMap;
    }

    public Bitmap getLaberBitmap() {
        return laberBitmap;
    }

    /** Bitmap drawn behind each shown label, stretched to fit the text. */
    public void setLaberBitmap(Bitmap laberBitmap) {
        this.laberBitmap = laberBitmap;
    }

    public float[] getHeartRange() {
        return heartRange;
    }

    public void setHeartRange(float[] heartRange) {
        this.heartRange = heartRange;
    }
}
