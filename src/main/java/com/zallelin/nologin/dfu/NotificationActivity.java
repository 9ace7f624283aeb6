package com.zallelin.nologin.dfu;

import android.content.Intent;
import android.os.Bundle;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.MainFragmentActivity;

/**
 * Opened from the firmware update notification. If the app is running, finishing is enough: its
 * task, with the main screen showing the update page, comes back to the front. Otherwise this is
 * the first activity of a new task and the main screen is started.
 */
public class NotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
