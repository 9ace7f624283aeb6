// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * A rectangle in data coordinates. top holds the larger value and bottom the smaller one.
 */
public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(Viewport viewport) {
        set(viewport);
    }

    public void set(Viewport viewport) {
        left = viewport.left;
        top = viewport.top;
        right = viewport.right;
        bottom = viewport.bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
