/*
 * Plots a scrollable window of an integer series as a line, 1000 samples to a screen, with a round
 * labelled button in the bottom-right corner. rectf_viewPort spans the whole series in pixels and
 * rectf_currentViewPort the visible screen. Horizontal drags move the visible window through the
 * gesture listener, constraitViewPort keeps it inside the full span, and onDraw turns its left
 * edge into the first index drawn. onSizeChanged must run before setList and onDraw, since it
 * creates the rectangles they use.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallelin.nologin.customview.MyGestureDetector;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.List;

public class PPGHistoryChart extends View{

	
	public PPGHistoryChart(Context context) {
		super(context);
		initView();
		initPaints();
	}

	public PPGHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initPaints();
	}

	public PPGHistoryChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		initPaints();
	}
	
	
	/**
	 * resolution_ratio is the smaller scale against a 480x800 screen, e.g. 1080x1920 gives
	 * min(2.25, 2.4) = 2.25; initPaints runs after this because it sizes text with it.
	 */
	private void initView(){
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics(); 
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float scoreWidth = screenWidth /480f;
		float scoreHeight = screenHeight /800f;
		resolution_ratio = Math.min(scoreWidth, scoreHeight);
		
		setKeepScreenOn(true);
		mGestureDetector = new MyGestureDetector(getContext(), GestureListener);
		
	}

	/**
	 * Field initializers run before the constructor body, so this 0 and the null detector below do
	 * not undo what initView assigns.
	 */
	float resolution_ratio=0f;
	
	float v_height;
	float v_width;
	float midY;
	Paint paint = new Paint();
	Paint paint_circle;
	Paint paint_text;
	Path path = new Path();
	private MyGestureDetector mGestureDetector  = null;
	RectF rectf_viewPort = null;
	RectF rectf_currentViewPort = null;
	RectF rectf_circle;
	Rect rect = null;
	int pointCountPerScreen = 1000;
	float countOfScreen  = 0;
	public int actualWidthRequired = 0;  //实际需要宽度  
	boolean isSubThreadWorking = false;
	
	float padding_top = 40;
	
	int maxValue = 0;
	int minValue = 0;
	int range = 0;
	float s_height;
	float s_width;
	
	float point_space;
	float value_height = 0;
	
	boolean isVisible = true;
	
	private void initPaints(){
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
		paint_text.setTextSize(19f*resolution_ratio);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		v_width = w;
		v_height = h;
		
		s_width=ScreenUtils.getScreenWidth(getContext());
		s_height=ScreenUtils.getScreenHeight(getContext());
		
		midY = v_height/2f;
		// Both viewports and the button box are made on the first size change only; the visible
		// window starts at the origin, one screen wide.
		if(rectf_viewPort == null){
			rectf_viewPort = new RectF(0, 0, v_width, v_height);
			rectf_currentViewPort = new RectF(0, 0, s_width, s_width);
			
			// The button box is a square 0.15 of the view width on a side, inset 0.03 width from
			// the right and bottom; when getLanguage() returns 7, its left edge moves to 0.80,
			// widening it to 0.17.
			rectf_circle = new RectF(0.82f*v_width, 
					v_height-v_width*0.18f, 
					v_width-v_width*0.03f, 
					v_height-v_width*0.03f);
			
			if(MyApplication.mLanguageUtils.getLanguage() == 7){
				rectf_circle = new RectF(0.80f*v_width, 
						v_height-v_width*0.18f, 
						v_width-v_width*0.03f, 
						v_height-v_width*0.03f);
			}
		}
		rect = new Rect(0, 0, (int)v_width, (int)v_height);
		
		// Spacing uses the narrower of view and screen, e.g. 1080 pixels / 1000 = 1.08 pixels per
		// sample.
		if(v_width<=s_width){
			point_space = v_width/pointCountPerScreen;
		}else{
			point_space = s_width/pointCountPerScreen;
		}
		
		
	}

	List<Integer> list;

	/**
	 * A list of 2500 samples gives countOfScreen 2.5, so on a 1080-pixel screen the full span and
	 * actualWidthRequired become 2700. The visible window returns to the start and keeps its
	 * width. A null list only hides the trace.
	 */
	public void setList(List<Integer> list){
		this.list = list;
		
		if(list!=null){
			countOfScreen =( list.size() / (float)pointCountPerScreen );
			actualWidthRequired = (int)(countOfScreen*ScreenUtils.getScreenWidth(getContext()));
			rectf_viewPort.right = countOfScreen*ScreenUtils.getScreenWidth(getContext());
			
			rectf_currentViewPort.right = rectf_currentViewPort.width();
			rectf_currentViewPort.left = 0f;
		}

	}
	
	
	/**
	 * Each setter recomputes range from both bounds, so they work in either order; onDraw divides
	 * by range, so it must be nonzero.
	 */
	public void setMaxValue(int maxValue){
		this.maxValue = maxValue;
		range = maxValue - minValue;
	}
	
	
	public void setMinValue(int minValue){
		this.minValue = minValue;
		range = maxValue - minValue;
	}
	
	public void setVisible(boolean visible){
		isVisible = visible;
	}
	
	@Override
	protected void onDraw(Canvas mCanvas) {
		super.onDraw(mCanvas);
		// Gives pixels per unit between the two 40-pixel paddings, so min maps to y 40 and max to
		// v_height − 40, and larger values sit lower. E.g. height 400, min 0, max 320 gives 1
		// pixel per unit, and 160 lands at y 200.
		value_height = (v_height-padding_top*2f)/range;
		
		try{
			mCanvas.drawColor(0);
			
			if(list!=null&&isVisible==true){
				
				path.reset();
				path.moveTo(0, midY);
				
				float x = 0;
				// The window's left edge divided by the spacing is the first sample drawn. At most
				// one screen of samples follows, starting at x 0, and values are narrowed to short
				// before scaling.
				int currentIndex = (int)(rectf_currentViewPort.left/point_space);
				
				for(int i=currentIndex;i<list.size() && i<pointCountPerScreen+currentIndex;i++){
					int val = list.get(i).shortValue();
					float y = val-minValue;
					y = y*value_height;
					y = y + padding_top;
					path.lineTo(x, y);
					x = x + point_space;
					
				}
				mCanvas.drawPath(path, paint);
				
			}
			// The button is drawn even when the trace is hidden or absent. Text sizes set in the
			// branches below stay on paint_text for later frames.
			mCanvas.drawCircle(rectf_circle.centerX(), rectf_circle.centerY(), rectf_circle.width()/2f, paint_circle);
			
			if(MyApplication.mLanguageUtils.getLanguage() == 1){
				mCanvas.drawText("点我", rectf_circle.left+0.23f*rectf_circle.width(), rectf_circle.top+0.38f*rectf_circle.height(), paint_text);
				mCanvas.drawText("测量", rectf_circle.left+0.23f*rectf_circle.width(), rectf_circle.top+0.72f*rectf_circle.height(), paint_text);
			}else if(MyApplication.mLanguageUtils.getLanguage() == 7){
				paint_text.setTextSize(15f*resolution_ratio);
				mCanvas.drawText("Inizio", rectf_circle.left+0.285f*rectf_circle.width(), rectf_circle.top+0.43f*rectf_circle.height(), paint_text);
				paint_text.setTextSize(12f*resolution_ratio);
				mCanvas.drawText("Misurazione", rectf_circle.left+0.135f*rectf_circle.width(), rectf_circle.top+0.7f*rectf_circle.height(), paint_text);
			}else if(MyApplication.mLanguageUtils.getLanguage() == 4){
				//点击
				paint_text.setTextSize(12f*resolution_ratio);
				float text1_width = paint_text.measureText("クリック");
				mCanvas.drawText("クリック", rectf_circle.left+rectf_circle.width()/2f-text1_width/2f, rectf_circle.top+0.43f*rectf_circle.height(), paint_text);
				
				//計測
				paint_text.setTextSize(12f*resolution_ratio);
				float text2_width = paint_text.measureText("計測");
				mCanvas.drawText("計測", rectf_circle.left+rectf_circle.width()/2f-text2_width/2f, rectf_circle.top+0.7f*rectf_circle.height(), paint_text);
				
			}
			else{
				paint_text.setTextSize(20f*resolution_ratio);
				mCanvas.drawText("To", rectf_circle.left+0.34f*rectf_circle.width(), rectf_circle.top+0.43f*rectf_circle.height(), paint_text);
				paint_text.setTextSize(12f*resolution_ratio);
				mCanvas.drawText("Measure", rectf_circle.left+0.195f*rectf_circle.width(), rectf_circle.top+0.7f*rectf_circle.height(), paint_text);
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean canLeft = false;
	boolean canRight = true;
	
	private GestureDetector.OnGestureListener GestureListener = new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean retVal = false;
			// The hit test uses the button's bounding rectangle, so its corners count too.
			if(e.getX() >= rectf_circle.left && e.getX() <= rectf_circle.right && e.getY() >= rectf_circle.top && e.getY() <= rectf_circle.bottom){
				if(onClickListener != null){
					onClickListener.onClick(PPGHistoryChart.this);
				}
				retVal = true;
			}
			return retVal;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// distanceX is positive when the finger moves left, which shifts the window toward
			// later samples; there is no shift when both flags are false.
			if(canLeft){
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}else if(canRight){
				rectf_currentViewPort.left += distanceX;
				rectf_currentViewPort.right += distanceX;
			}
			
			constraitViewPort();
			invalidate();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
			
		} 

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		} 
			
	}; 

	
	/**
	 * Past the start, the window snaps to the start at one screen wide. Past the end, it ends at
	 * the series end and starts one screen earlier, but not before the start. E.g. spacing 1.08,
	 * end 2700 and right 2750 give left 1620, which is index 1500. The flags record which edge was
	 * hit.
	 */
	private void constraitViewPort(){
		if(rectf_currentViewPort.left < rectf_viewPort.left){
			rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left, rectf_viewPort.left);
			rectf_currentViewPort.right = pointCountPerScreen*point_space;
			canLeft = false;
		}else if(rectf_currentViewPort.right > rectf_viewPort.right){
			rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right,rectf_viewPort.right);
			rectf_currentViewPort.left = Math.max(rectf_viewPort.left, rectf_viewPort.right - pointCountPerScreen*point_space);
			canRight = false;
		}else{
			canLeft = true;
			canRight = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP is always reported as handled; other events the detector declines fall back to
		// View's own handling.
		boolean retVal = mGestureDetector.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			retVal = true;
		}
		return (retVal || super.onTouchEvent(event));
	}

	/** 
     * 获取点击事件 
     */  
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev)  
    {
        // Every event first keeps the parent from intercepting. A move that has drifted further
        // vertically than horizontally since the down hands the gesture back and is not dispatched
        // here.
        getParent().requestDisallowInterceptTouchEvent(true); 
        switch (ev.getAction())  
        {  
        case MotionEvent.ACTION_DOWN:  
            starty = ev.getY();  
            startx = ev.getX();  
            break;  
  
        case MotionEvent.ACTION_MOVE:  
  
            // 获取到距离差,加绝对值  
            float distanceX = Math.abs(ev.getX() - startx);  
            float distanceY = Math.abs(ev.getY() - starty);  
            // 如果上下滑动距离大于左右滑动距离,父类抢占事件  
            if (distanceY > distanceX)  
            {  
                getParent().requestDisallowInterceptTouchEvent(false);  
                return false;
            }  
            break;  
        default:  
            break;  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
  
    private float startx;  
    private float starty;  
    
    OnClickListener onClickListener = null;
    
    /**
     * The listener is kept here rather than passed to View, so ordinary clicks never reach it;
     * only a tap on the button calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    	this.onClickListener = l;
    }
}
