package com.zallelin.nologin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.zallelin.nologin.R;

public class PermissionUtils {

	/**
	 * Asks for the permission. When the user has refused it before, a dialog first explains why it
	 * is needed; OK asks again, Cancel closes the activity if finishActivity is set.
	 */
	public static void requestPermission(final Activity activity, final int requestCode, final String permission,
			final boolean finishActivity) {
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.permission_rationale)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishActivity) {
							activity.finish();
						}
					}
				})
				.show();
	}
}
