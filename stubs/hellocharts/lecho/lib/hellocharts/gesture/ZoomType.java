// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.gesture;

/**
 * Zoom direction of a chart view. The views only store it; dragging always moves the visible
 * range horizontally.
 */
public enum ZoomType {
    HORIZONTAL
}
