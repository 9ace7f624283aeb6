/*
 * Plots a live waveform of short samples on its own render thread. Producers append samples to
 * outer_list. On every pass, the render thread moves up to nine of them into the CycleList built
 * with pointCountPerScreen, rebuilds a path across the view from that list and draws it. Each pass
 * holds the CycleList's monitor, including the 30 ms sleep, and the loop ends once
 * surfaceDestroyed clears mIsDrawing.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewJ1770Chart extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	Paint paint = new Paint();
	Path path = new Path();

	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	private boolean mIsDrawing;
	RectF rectF = null;

	float v_width, v_height;
	int width,height;

	/**
	 * Samples spread across the full view width; an 800 px view gives 1 px per sample.
	 */
	int pointCountPerScreen = 800;
	float point_space;	// 每个数据点之间的间隔
	float midY;

	/**
	 * Incoming samples waiting to be drawn; the render thread takes them from the front, in
	 * arrival order.
	 */
	volatile List<Short> outer_list=new ArrayList<>(200);
	CycleList list = new CycleList(pointCountPerScreen);

	public SurfaceViewJ1770Chart(Context context) {
		super(context);
		initView();
	}

	public SurfaceViewJ1770Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SurfaceViewJ1770Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mHolder = getHolder();
		this.setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsDrawing = true;
		initPaints();
	}

	private void initPaints() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#3385FF"));
		paint.setStrokeWidth(7f);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Returns the list itself, so samples added to it are picked up by the render thread.
	 */
	public List<Short> getOuter_list() {
		return outer_list;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		v_width = width;
		v_height = height;
		this.width = width;
		this.height = height;

		midY = v_height / 2;

		rectF = new RectF(0, 0, v_width, v_height);

		point_space = v_width / pointCountPerScreen;	// 位移量的单位是像素

		// Drawing starts on a size change, once point_space and midY are known.
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsDrawing = false;
	}
     public CycleList getList() {
		return list;
     }

	@Override
	public void run() {
		while (mIsDrawing){
			path.reset();
			synchronized (list){
				short val=(Short) list.get(0);
				float y=-val/3+midY;

				path.moveTo(0, y);
				
				// Taking at most nine samples per 30 ms pass limits the plot to roughly 300 new
				// samples per second, whatever the arrival rate.
				int moved = Math.min(9, outer_list.size());
				for (int i = 0; i < moved; i++) {
					Short aShort = outer_list.get(i);
					// Null entries are skipped but are still removed from outer_list below.
					if(aShort!=null)list.add(aShort);
				}
				// Removing from index 0 only as many samples as were read leaves any samples
				// appended in the meantime for the next pass.
				for (int i = 0;i<moved; i++) {
					outer_list.remove(0);
				}
				
				for (int i = 1; i <list.size(); i++) {
					val=(Short) list.get(i);
					// Integer division by 4 scales each sample to pixels around the vertical
					// middle; 200 becomes midY + 50, lower on screen.
					y=val/4+midY;
					path.lineTo(i*point_space, y);
				}
				
				draw();


				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void draw() {
		try {
			mCanvas = mHolder.lockCanvas();
			// 每次画线之前必须清理屏布，否则整个屏幕会被线条填满
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawPath(path, paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Posted in finally so the surface is released even if drawing throws.
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}
	
}
