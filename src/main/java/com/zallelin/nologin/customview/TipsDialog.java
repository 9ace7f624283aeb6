package com.zallelin.nologin.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zallelin.nologin.R;

/**
 * Dialogs that show a layout. The content is set at once, so callers can findViewById the views
 * of the layout before the first show().
 */
public class TipsDialog extends Dialog {

	public TipsDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Centred dialog, 80% of the screen width.
	 */
	public static TipsDialog creatTipsDialog(Context context, int layoutResId) {
		return creat(context, R.style.tipsDialog_style, layoutResId, Gravity.CENTER, 0.8f);
	}

	/**
	 * Bottom sheet: at the bottom of the screen, the full screen width.
	 */
	public static TipsDialog creatBottomDialog(Context context, int layoutResId) {
		return creat(context, R.style.dialog_animstyle, layoutResId, Gravity.BOTTOM, 1f);
	}

	/**
	 * Centred dialog for a date picker, 90% of the screen width.
	 */
	public static TipsDialog creatDateDialog(Context context, int layoutResId) {
		return creat(context, R.style.tipsDialog_style, layoutResId, Gravity.CENTER, 0.9f);
	}

	private static TipsDialog creat(Context context, int themeResId, int layoutResId, int gravity,
			float widthShare) {
		TipsDialog dialog = new TipsDialog(context, themeResId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutResId);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthShare);
		window.setAttributes(params);
		return dialog;
	}
}
