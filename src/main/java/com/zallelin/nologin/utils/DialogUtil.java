/*
 * Shows a two-button alert in one call, taking the texts as resource ids and the button actions as
 * Runnables.
 */
package com.zallelin.nologin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Shows a dialog that only its two buttons close; each button runs its Runnable.
	 */
	public static void showModalDialog(Context context, int titleId, int messageId, int positiveId,
			int negativeId, final Runnable onPositive, final Runnable onNegative) {
		// Not cancelable, so the back key or a touch outside cannot close it without running a
		// Runnable.
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both Runnables must be non-null; a null one throws when its button is
						// tapped.
						onPositive.run();
					}
				})
				.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onNegative.run();
					}
				})
				.show();
	}
}
