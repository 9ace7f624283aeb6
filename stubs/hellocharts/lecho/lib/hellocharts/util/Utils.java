// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.util;

/**
 * Colour constant and unit conversion shared by the charts and the app.
 */
public class Utils {
    public static final int COLOR_BLUE = 0xFF33B5E5;

    /** Converts a size in sp to whole pixels, rounded. */
    public static int sp2px(float scaledDensity, int sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }
}
