/*
 * Shows the string resource resId as a short toast in the given context.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
