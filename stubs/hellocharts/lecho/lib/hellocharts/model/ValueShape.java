// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * How the points of a line are drawn. CIRCLE is a dot; ZALLELIN draws the line's
 * setZallelinBitMap bitmap; BITMAP draws one of the bitmaps given to setShape(ValueShape,
 * ArrayList), chosen by the heart range the value falls in.
 */
public enum ValueShape {
    CIRCLE, ZALLELIN, BITMAP
}
