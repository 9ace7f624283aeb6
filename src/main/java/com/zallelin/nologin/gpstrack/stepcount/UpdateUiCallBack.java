package com.zallelin.nologin.gpstrack.stepcount;

/**
 * Used to update the ui
 */
public interface UpdateUiCallBack {
    /**
     * Called whenever the ui needs to refresh with new data.
     */
    void updateUi();
}
