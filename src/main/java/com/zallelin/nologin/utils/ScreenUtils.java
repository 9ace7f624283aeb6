package com.zallelin.nologin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;

import java.io.IOException;

/**
 * Screen sizes in pixels and screenshots for sharing. Screenshots are saved as JPEG to
 * ImageUtils.shotFilePath, which each new screenshot overwrites.
 */
public class ScreenUtils {

	private static final int SHOT_QUALITY = 90;

	/**
	 * dp to px, rounded: 10 dp at density 1.5 gives 15.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The height of the status bar in px, 0 when the platform does not define it.
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Saves what the window shows, without the status bar, and returns the file path.
	 */
	public static String snapShotWithoutStatusBar(FragmentActivity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int top = frame.top;
		Bitmap shot = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
		return save(activity, shot);
	}

	/**
	 * Saves the whole content of the scroll view, also the part scrolled out of sight, and returns
	 * the file path.
	 */
	public static String getBitmapByView(ScrollView scrollView) {
		View content = scrollView.getChildAt(0);
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		return save(scrollView.getContext(), bitmap);
	}

	private static String save(Context context, Bitmap bitmap) {
		try {
			ImageUtils.saveBackgroundImage(context, ImageUtils.shotFilePath, bitmap, SHOT_QUALITY);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ImageUtils.shotFilePath;
	}
}
