/*
 * Shows a horizontally scrollable line chart of integer samples on its own render thread, with a
 * round measure button drawn in the bottom-right corner that forwards taps to the click listener.
 * The surface callbacks size the view and start the thread, which redraws through draw() while
 * mIsDrawing is set. rectf_viewPort spans all samples at point_space pixels each.
 * rectf_currentViewPort is the visible window inside it: scroll gestures move it and
 * constraitViewPort keeps it in bounds. Callers supply the data and the value range through
 * setList, setMinValue and setMaxValue.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zallelin.nologin.customview.MyGestureDetector;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.List;

public class SurfaceViewB005TemplateChart extends SurfaceView implements SurfaceHolder.Callback,Runnable {


	/**
	 * Scale factor against a 480x800 baseline screen, taking the smaller of the width and height
	 * ratios; it only scales text sizes.
	 */
	float resolution_ratio = 0f;
	
	Paint paint = new Paint();
	Path path = new Path();

	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	private boolean mIsDrawing;

	private MyGestureDetector mGestureDetector = null;

	/**
	 * rectf_viewPort covers the whole data set in pixels; rectf_currentViewPort is the visible
	 * window, whose left edge selects the first sample drawn. Both are created once, on the first
	 * surfaceChanged.
	 */
	RectF rectf_viewPort = null, rectf_currentViewPort = null;
	/**
	 * Bounds of the round button; a tap anywhere in this square counts as a click.
	 */
	RectF rectf_circle;

	Rect rect = null;
	float v_width, v_height;
	float s_width, s_height;

	/**
	 * Number of samples that fit across one screen width; together with the width it fixes
	 * point_space.
	 */
	int pointCountPerScreen = 1000;
	float point_space;	// 每个数据点之间的间隔
	float countOfScreen = 0;	// 总共有几屏数据（1屏是指屏幕上能显示pointCountPerScreen个数据）
	/**
	 * Pixel width the whole data set would need at one screen width per pointCountPerScreen
	 * samples.
	 */
	public int actualWidthRequired=0;
	
	boolean isSubThreadWorking = false;


	Paint paint_circle,paint_text;



	/**
	 * Pixel margin above the plot; the same margin is reserved below when value_height is
	 * computed.
	 */
	float padding_top = 40;
	/**
	 * Both setters keep range equal to maxValue - minValue.
	 */
	int maxValue = 0, minValue = 0, range = 0;
	float value_height = 0f;
	float midY;

	List<Integer> list;
	
	boolean isVisible = true;

	public SurfaceViewB005TemplateChart(Context context) {
		super(context);
		initView();
	}
	
	public SurfaceViewB005TemplateChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SurfaceViewB005TemplateChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}	
	
	private void initView(){
		// 取得屏幕分辨率系数
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int mScreenWidth = dm.widthPixels;
		int mScreenHeigh = dm.heightPixels;
		float fWidthRatio = mScreenWidth / 480f;
		float fHeightRatio = mScreenHeigh / 800f;
		resolution_ratio = Math.min(fWidthRatio, fHeightRatio);
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		// The translucent format plus on-top z-order lets the chart overlay what is behind it;
		// each frame clears the surface instead of filling it.
		this.setZOrderOnTop(true);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);

		mGestureDetector = new MyGestureDetector(getContext(), GestureListener);
	}		

	public void surfaceCreated(SurfaceHolder holder) {
		mIsDrawing = true;

		initPaints();

		// rectf_currentViewPort exists only after an earlier surfaceChanged, so a surface that is
		// recreated after being destroyed restarts drawing here without waiting for a size change.
		if (rectf_currentViewPort != null) {
			new Thread(this).start();
		}
	}

	private void initPaints() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#3385FF"));
		paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		
		paint_circle = new Paint();
		paint_circle.setAntiAlias(true);
		paint_circle.setColor(Color.parseColor("#FA5528"));
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.parseColor("#FFFFFF"));
		paint_text.setTextSize(19*resolution_ratio);

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		v_width = width;
		v_height = height;
		s_width = ScreenUtils.getScreenWidth(getContext());
		s_height = ScreenUtils.getScreenHeight(getContext());

		midY = v_height / 2;

		if (rectf_viewPort == null) {
			rectf_viewPort = new RectF(0, 0, v_width, v_height);
			// The window starts at x 0 and is one screen width wide; its height is never read,
			// only left and right.
			rectf_currentViewPort = new RectF(0, 0, s_width, s_width);
			
			// The button is a square 15% of the view width, inset by 3% of the width from the
			// right and bottom edges; at width 1000 and height 600 it spans x 820..970 and y
			// 420..570.
			rectf_circle = new RectF( (0.82f * v_width), (v_height - (0.18f * v_width)),
					(v_width - (v_width * 0.03f)), v_height - (v_width * 0.03f));
		}

		// Lock region for every frame: the whole view.
		rect = new Rect(0, 0, (int) v_width, (int) v_height);

		// 此处的pointCountPerScreen必须是一个常数，而屏幕的宽度可能发生变化，所以经常会遇到下面每个数据点之间的空间都超过屏幕宽度
		// 假如当初用户是在宽度小的时候（比如竖屏时）开始使用app，points空间是10，此时如果横屏，points空间就是20
		// 解决策略是：如果要支持横屏显示，两者相比取较小者
		if (v_width <= s_width) {
			// Example: a 1080 px view on a 1080 px screen gives 1.08 px per sample; a wider
			// landscape view falls back to the screen width, so the sample spacing stays the same.
			point_space = v_width / pointCountPerScreen;	// 位移量的单位是像素
		} else {
			point_space = s_width / pointCountPerScreen;
		}
		// isSubThreadWorking is set by the running thread, so later size changes only update the
		// fields that the loop reads.
		if (!isSubThreadWorking) {
			new Thread(this).start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsDrawing = false;
	}

	public void run() {
		isSubThreadWorking = true;
		float y = 0;
		float x = 0;
		while (mIsDrawing) {
			// Pixels per data unit, recomputed every frame so size and range changes take effect;
			// height 400 and range 200 give (400 - 80) / 200 = 1.6. With range 0 this float
			// division is not finite.
			value_height=(v_height-(padding_top*2))/range;
		
			y = (int) ((midY) + (100 * Math.sin(x * Math.PI / 180)));
			path.lineTo(x, y);
			draw();
			x=x+3f;

			try {
				// The 10 ms pause limits the loop to at most about 100 frames per second, plus
				// drawing time.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setList(List<Integer> list) {
		this.list = list;

		// Example: 2500 samples give 2.5 screens, so the scrollable area is 2.5 times the width
		// that pointCountPerScreen samples take at point_space. rectf_viewPort must already exist,
		// so call this after surfaceChanged. The visible window returns to the start and keeps its
		// width.
		countOfScreen = list.size() / (float) pointCountPerScreen;
		// Example: 2.5 screens on a 1080 px wide screen gives 2700.
		actualWidthRequired = (int)(countOfScreen * ScreenUtils.getScreenWidth(getContext()));
		rectf_viewPort.right = countOfScreen * pointCountPerScreen * point_space;

		rectf_currentViewPort.right = rectf_currentViewPort.width();
		rectf_currentViewPort.left = 0;
	}
	/**
	 * Both setters recompute range, so min and max may be set in either order.
	 */
	public void setMaxValue(int maxValue){
		this.maxValue = maxValue;
		range= maxValue-minValue;
	}
	public void setMinValue(int minValue){
		this.minValue = minValue;
		range= maxValue-minValue;
	}
	public void setVisible(boolean isVisible){
		this.isVisible = isVisible;
	}

	private void draw() {
		int val;
		float y;
		try {
			mCanvas = mHolder.lockCanvas(rect);
			// 每次画线之前必须清理屏布，否则整个屏幕会被线条填满
			mCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

			if (list != null && isVisible) {

				// The path is rebuilt from scratch every frame, starting at the left edge on the
				// vertical middle.
				path.reset();
				path.moveTo(0, midY);

				float x = 0;
				// Index of the first sample under the window's left edge; a left edge of 540 with
				// 1.08 px spacing starts at sample 500. At most pointCountPerScreen samples
				// follow, drawn from x 0.
				int currentIndex = (int) (rectf_currentViewPort.left / point_space);	// 实际索引位置
				
				for (int i = currentIndex; i < list.size() && i < pointCountPerScreen + currentIndex; i++) {
					// shortValue keeps the low 16 bits, so values outside the short range wrap
					// around.
					val = list.get(i).shortValue();
					// Maps a value to a pixel row; y grows downward, so larger samples are drawn
					// lower. A value of 100 with minValue 0 and 1.6 px per unit lands at 100 * 1.6
					// + 40 = 200.
					y = val - minValue;
					y = y * value_height;
					y += padding_top;
					path.lineTo(x, y);
					x += point_space;
				}
				
				mCanvas.drawPath(path, paint);
			}
			
			mCanvas.drawCircle(rectf_circle.centerX(), rectf_circle.centerY(), rectf_circle.width()/2, paint_circle);
			// Button caption: language code 1 uses the paint's initial size; other languages set
			// both sizes every frame, which leaves paint_text at the smaller size afterwards.
			if(MyApplication.mLanguageUtils.getLanguage() == 1){
				mCanvas.drawText("点我", rectf_circle.left + rectf_circle.width()* 0.23f,
						rectf_circle.top + rectf_circle.height()* 0.38f,paint_text);
				mCanvas.drawText("测量", rectf_circle.left + rectf_circle.width()* 0.23f,
						rectf_circle.top + rectf_circle.height()* 0.72f,paint_text);
			}else{
				paint_text.setTextSize(20*resolution_ratio);
				mCanvas.drawText("To", rectf_circle.left + rectf_circle.width()* 0.34f,
						rectf_circle.top + rectf_circle.height()* 0.43f,paint_text);
				paint_text.setTextSize(12*resolution_ratio);
				mCanvas.drawText("Measure", rectf_circle.left + rectf_circle.width()* 0.195f,
						rectf_circle.top + rectf_circle.height()* 0.7f,paint_text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The canvas is posted in finally so the surface is released even when drawing throws.
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = mGestureDetector.onTouchEvent(event);

		// ACTION_UP is always reported as consumed, along with anything the gesture detector
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			retVal = true;
		}

		return retVal || super.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean isClicked = false;

			// Hit test against the button's bounding square; the listener receives this view.
			if (e.getX() >= rectf_circle.left && e.getX() <= rectf_circle.right
					&& e.getY() >= rectf_circle.top && e.getY() <= rectf_circle.bottom) {
				
				if(onClickListener != null){
					onClickListener.onClick(SurfaceViewB005TemplateChart.this);
				}
				
				isClicked = true;
			}
			return isClicked;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Both branches move the window the same way, and a scroll is applied only while at
			// least one direction is allowed. distanceX is positive when the finger moves left,
			// which moves the window toward later samples.
			if(canLeft){
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}else if(canRight){
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}
			
			constraitViewPort();
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings are not handled, so the window stops when the finger lifts.
			return false;
		}

	};

	/**
	 * Set by constraitViewPort: a flag is cleared on overshooting the matching end, and both are
	 * restored once a move stays in bounds.
	 */
	boolean canLeft = false;
	boolean canRight = true;
	/**
	 * 护法当前移动视图的边界越界
	 */
	private void constraitViewPort() {
		// On overshoot the window snaps to that end and is resized to the view width (at the right
		// end, to no more than the data when that is narrower).
		if (rectf_currentViewPort.left < rectf_viewPort.left) {	// 越过了左边
			// Example: with a 1080 px view, overshooting left puts the window back at 0..1080.
			rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left, rectf_viewPort.left);
			rectf_currentViewPort.right = v_width;	// 移动到左边末尾
			
			canLeft = false;
		} else if (rectf_currentViewPort.right > rectf_viewPort.right) { // 越过了右边
			// Example: with data 2700 px wide and a 1080 px view, overshooting right puts the
			// window at 1620..2700.
			rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right, rectf_viewPort.right);
			rectf_currentViewPort.left = Math.max(rectf_viewPort.left, rectf_viewPort.right - v_width);	// 移动到右边末尾
			
			canRight = false;
		}else{
			canLeft = true;
			canRight = true;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stops parent containers from taking over the gesture, so both horizontal and vertical
		// drags reach this view.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	View.OnClickListener onClickListener = null;
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored instead of being passed to View, so it fires only from a tap
		// inside the button.
		onClickListener = l;
	}

}
