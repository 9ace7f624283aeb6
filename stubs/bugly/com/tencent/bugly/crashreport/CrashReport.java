/*
 * Stand-in for Tencent Bugly's crash reporter, written for this project: the crash-report service is not reachable
 * here, so initialising it only notes the app id in the log; crashes stay with the platform's own handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reports are not sent (stand-in), app id " + appId);
    }
}
