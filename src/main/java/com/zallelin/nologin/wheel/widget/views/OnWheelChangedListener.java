package com.zallelin.nologin.wheel.widget.views;

/**
 * Wheel changed listener interface.
 * <p>
 * The listener's onChanged() method is called when wheel changed its current value.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
