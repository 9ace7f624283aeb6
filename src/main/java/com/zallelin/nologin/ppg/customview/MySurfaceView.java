package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

/**
 * Draws a trace on a SurfaceView from a background thread that redraws every 50 ms.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	/**
	 * The buffer holds 200 points, matching point_count, so a full buffer spans the whole width.
	 */
	CycleList list=new CycleList(200);
	
	Matrix matrix;
	
	SurfaceHolder mSurfaceHolder;
	Canvas mCanvas;
	
	Thread thread=null;

	Paint paint_line;
	
	volatile short[] samples;
	
	Path path;
	
	Rect rect;
	RectF rectf;
	
	float v_width;
	float v_height;
	float baseY;
	
	float point_space;
	private static final float point_count=200f;
	
	boolean isInitDraw=true;

	public MySurfaceView(Context context) {
		super(context);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init(){
		mSurfaceHolder=getHolder();
		mSurfaceHolder.addCallback(this);//Callback
		setWillNotDraw(false);
	}
	
	public CycleList getList() {
		return list;
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		paint_line=new Paint();
		paint_line.setAntiAlias(true);
		paint_line.setColor(Color.parseColor("#3385FF"));
		paint_line.setStrokeWidth(10f);
		paint_line.setStyle(Paint.Style.STROKE);
		
		matrix = new Matrix();
		matrix.setTranslate(-1800f, 0f);
		
		path=new Path();
		thread=new Thread(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		v_width=width;
		v_height=height;
		// For example, a 1000 px wide surface gives 5 px per point.
		point_space=v_width/point_count;
		baseY=v_height/2f;
		rectf=new RectF(0, 0, v_width, v_height);
		rect=new Rect(0, 0, width, height);
		
		// The render loop starts here, after the sizes above are known: the thread made in
		// surfaceCreated, once per surface (a resize does not start another).
		if(thread.getState()==Thread.State.NEW) thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		thread.interrupt();
	}
	
	
	public void refresh(short[] samples){
		this.samples=samples;
		// Adds the samples to the trace and starts the thread created in surfaceCreated if it has
		// not started yet, so every call may bring new samples.
		for(short v:samples) list.add(v);
		if(thread.getState()==Thread.State.NEW) thread.start();
	}
	
	@Override
	public void run() {
		while(true){
			drawing();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// surfaceDestroyed interrupts the loop to end it.
				return;
			}
		}
	}
	
	
	private void drawing(){
		try{
			path.reset();
			mCanvas=mSurfaceHolder.lockCanvas();
			path.moveTo(0, baseY);
			// Each stored point extends the path by point_space, its value above baseY.
			for(int i=0;i<list.size();i++){
				path.lineTo((i+1)*point_space, baseY-(Short)list.get(i));
			}
			// The canvas is null once the surface is gone.
			if(mCanvas==null) return;
			mCanvas.drawPath(path, paint_line);
			mCanvas.drawRect(rectf, paint_line);
		}finally{
			if(mCanvas!=null)
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
		}
	}
}
