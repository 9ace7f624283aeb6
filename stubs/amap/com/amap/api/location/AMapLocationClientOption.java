/*
 * Stand-in for the AMap location SDK, written for this project: locations come from Android's
 * LocationManager (GPS provider). Client settings: the time between
 * fixes in milliseconds.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    private long interval = 2000;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
