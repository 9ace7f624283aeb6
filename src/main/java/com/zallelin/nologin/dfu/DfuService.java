/*
 * A DFU service built on the DFU library's base service whose only addition is to make its
 * notifications open NotificationActivity.
 */
package com.zallelin.nologin.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
