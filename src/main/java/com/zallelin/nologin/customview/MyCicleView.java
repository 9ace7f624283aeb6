/*
 * Draws a bitmap as a circle. A BitmapShader with CLAMP edges paints the bitmap. onBoundsChange
 * sets the shader's matrix so that the centred square of the bitmap fills the smaller side of the
 * bounds. draw fills a circle of that diameter at the centre of the bounds. The matrix is set only
 * in onBoundsChange, so the bounds must be set before drawing for the picture to fit.
 */
package com.zallelin.nologin.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Round drawable of a bitmap (the user's head picture): the centred square of the bitmap,
 * scaled to the bounds and cut to a circle.
 */
public class MyCicleView extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint;
	private final BitmapShader shader;
	private final Matrix matrix = new Matrix();
	private final int size;

	public MyCicleView(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Side of the centred square, the smaller bitmap side; it is also the intrinsic width and
		// height.
		size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Scale the centred square of the bitmap to the smaller side of the bounds.
		float scale = (float) Math.min(bounds.width(), bounds.height()) / size;
		matrix.reset();
		// Worked example: a 200x100 bitmap gives size 100 and a shift of -50,0; with 50x50 bounds
		// at 0,0 the scale is 0.5 and the final shift is 25-25=0, so bitmap x 50..150 lands on
		// 0..50.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(bounds.exactCenterX() - size * scale / 2f, bounds.exactCenterY() - size * scale / 2f);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Pixels outside the circle are left untouched, so the result is never opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
