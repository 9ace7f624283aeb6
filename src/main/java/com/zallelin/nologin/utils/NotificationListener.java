/*
 * Forwards incoming notifications from a fixed set of messaging packages to the connected device
 * through HomeActivity.mDevice.writeQueue, wrapping the text with SendData.NotifyDataQueue and a
 * per-package type code. Each package branch checks its own HomeActivity.getSwitch key. Most
 * branches send the ticker text only when it is non-empty, while one branch builds its text from
 * the notification extras instead. The time field is shared by all branches and limits forwarding
 * to at most one message per second; it advances only when something is actually queued.
 */
package com.zallelin.nologin.utils;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.zallelin.nologin.HomeActivity;

public class NotificationListener extends NotificationListenerService {

    private static final String TAG = "NotificationListener";
    private  String spName = "zallelin_userinfo";
    private  String DEVICE_TYPE = "device_type";
    /**
     * Wall-clock millis of the last queued notification; starting at 0 lets the first notification
     * through the one-second gate.
     */
    private long time = 0;


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

            Notification n = sbn.getNotification();
        Log.i(TAG, "onNotificationPosted: " + packageName);
            // Example: a message queued at 5000 ms blocks one arriving at 5600 ms (600 < 1000),
            // while one at 6000 ms passes; dropped notifications are never queued later.
            if ((System.currentTimeMillis() - time) >= 1000) { // 过滤时间间隔为1000毫秒，所以为1秒，以免反弹消息太频繁
                // With no device object or no live connection the notification is discarded and
                // time is left unchanged, so the next one is not throttled.
                if(HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()) {
                    int type = 0;
                    // Absent ticker text becomes an empty string, which the isEmpty checks below
                    // treat as nothing to send.
                    String temp = n.tickerText == null ? "" : n.tickerText.toString();
                    if(packageName.equals("com.tencent.mobileqq")) {
                        type = SendData.QQ_NOTIFY;
                        // Both the text check and the user switch must pass; only then is the
                        // message queued and the throttle restarted.
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("zallelin_qq")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("com.tencent.mm")) {
                        type = SendData.WECHART_NOTIFY;
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("zallelin_wechart")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("com.facebook.katana")){
                        type = SendData.FAC_NOTIFY;
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("FACEBOOK_ENABLE")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("com.facebook.orca")){//Messenger
                        // This branch reuses the same type code and switch key as the previous
                        // one, so one toggle controls both packages.
                        type = SendData.FAC_NOTIFY;
                        // On API 19 and above the ticker text is replaced by the title, a colon,
                        // then all text lines and the big text; below 19 the ticker text is sent
                        // as is.
                        if (Build.VERSION.SDK_INT>=19){
                            Bundle extras = n.extras;
                            String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
                            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                            String notificationText = extras.getString(Notification.EXTRA_BIG_TEXT);
                            String value = "";
                            if (lines != null) {
                                for (int i = 0; i < lines.length; i++) {
                                    // Lines are joined with no separator, e.g. title T, lines a
                                    // and b, big text c give T:abc; a missing title is
                                    // concatenated by Java as the word null.
                                    value += lines[i].toString();
                                }
                            }
                            if (!TextUtils.isEmpty(notificationText)) value += notificationText;
                            temp =(notificationTitle+":"+value);
                        }
                        // This branch has no empty-text check, so text is queued even when it is
                        // empty or holds only the colon.
                        if (HomeActivity.getSwitch("FACEBOOK_ENABLE")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("com.whatsapp")){
                        type = SendData.WHATSAPP_NOTIFY;
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("WHATSAPP_ENABLE")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("com.twitter.android")){//twitter
                        type = SendData.TEITEER_NOTIFY;
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("TWITTER_ENABLE")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }else if(packageName.equals("jp.naver.line.android")){
                        type = SendData.LINE_NOTIFY;
                        if (!TextUtils.isEmpty(temp) && HomeActivity.getSwitch("LINE_ENABLE")) {
                            HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(type, temp));
                            time = System.currentTimeMillis();
                        }
                    }
                }
            }

    }

    /**
     * Removals are not relayed to the device.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

}
