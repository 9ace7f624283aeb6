// Stand-in written for this project for the hellocharts library's old API.
package lecho.lib.hellocharts.model;

/**
 * A selected value: firstIndex is the line (or column) index, secondIndex the point (or
 * sub-column) index. thirdIndex is kept as given; the views do not use it.
 */
public class SelectedValue {
    private final int firstIndex;
    private final int secondIndex;
    private final int thirdIndex;

    public SelectedValue(int firstIndex, int secondIndex, int thirdIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }
}
