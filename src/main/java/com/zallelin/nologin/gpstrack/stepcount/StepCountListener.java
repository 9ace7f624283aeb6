package com.zallelin.nologin.gpstrack.stepcount;

/**
 * Used to update data after step calculation
 */
public interface StepCountListener {
    /**
     * Called once steps have been calculated so dependent data can update.
     */
    void countStep();
}
