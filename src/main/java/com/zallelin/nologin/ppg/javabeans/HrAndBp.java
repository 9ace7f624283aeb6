package com.zallelin.nologin.ppg.javabeans;

/**
 * One heart-rate and blood-pressure reading, a row of the HrAndBp table in ppg.utils.DBHelper.
 * Its fields (id, time, hr, bp_low, bp_high, deviceType) are a subset of PPGData, so it reuses
 * that class.
 */
public class HrAndBp extends PPGData {
}
