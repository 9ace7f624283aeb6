/*
 * Turns each received broadcast into a reminder notification. It does so only from Monday to
 * Friday, and only when DateUtil.AlarmTime finds the current hour in the alarmarray resource.
 */
package com.zallelin.nologin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.zallelin.nologin.R;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationCompat.Builder builder;
	private NotificationManager manager;
	 @Override
	  public void onReceive(Context context, Intent intent) {
		 manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 builder=new NotificationCompat.Builder(context);
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.runner_logo);
			builder.setLargeIcon(bm);
			builder.setSmallIcon(R.drawable.runner_logo);
			builder.setContentTitle("久坐提醒");
			builder.setTicker("久坐提醒");
			Calendar calendar = Calendar.getInstance();
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			// Saturday and Sunday return before anything is shown, even though the builder is
			// already filled in.
			if(week==Calendar.SUNDAY||week==Calendar.SATURDAY){
			  return ;
			}
			if(!DateUtil.AlarmTime(new Date(), context))
				return;
			builder.setContentText("该运动了");
			Notification note=builder.build();
			System.out.println("提醒");
			 //设置为默认的声音
			note.defaults |= Notification.DEFAULT_SOUND;
			note.defaults |= Notification.DEFAULT_VIBRATE;
			// The fixed ID 0 makes each new reminder replace the previous one instead of stacking.
			manager.notify(0, note);
	  }
}
