package com.zallelin.nologin.gpstrack.stepcount;

/**
 * Used to update ui after stepChanged
 */
public interface StepValuePassListener {
    /**
     * stepSum is the running step total to show in the ui.
     */
    void stepChanged(int stepSum);
}
