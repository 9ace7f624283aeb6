/*
 * Draws a circular heart-rate gauge. It shows an outlined ring, the rate as a split number, a
 * "bpm" label and a caption under a rule, and an arc that follows a 0–100 progress value.
 * onSizeChanged builds rectf_ring, which onDraw reads for every position, so a size pass must come
 * before the first draw. setHrValue and setProgress only store values for the next onDraw to
 * paint.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;

public class MeasurementProgressView extends BaseCustomView{
	
	Paint paint_arc;
	Paint paint_number1;
	Paint paint_number2;
	Paint paint_text;
	
	RectF rectf_ring ;
    /**
     * Inset of the ring from each view edge, in raw pixels; unlike the text sizes, it is not
     * multiplied by resolution_ratio.
     */
    private float RING_PADDING = 15f;
    
    float v_width;
    float v_height;
    
	private int hrValue = 0;
	private int progress = 0;
	
	public MeasurementProgressView(Context context) {
		super(context);
		initPaints();
	}

	public MeasurementProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MeasurementProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	
	/**
	 * Text sizes and arc width scale by the inherited resolution_ratio. paint_number1 is stroked,
	 * so it outlines the ring and draws hollow digits; paint_number2 fills.
	 */
	private void initPaints(){
		paint_number1=new Paint();
		paint_number1.setAntiAlias(true);
		paint_number1.setColor(getResources().getColor(R.color.white));
		paint_number1.setTextSize(58f*resolution_ratio);
		paint_number1.setStyle(Paint.Style.STROKE);
		paint_number1.setTypeface(Common.typeface_number);
		
		paint_number2=new Paint();
		paint_number2.setAntiAlias(true);
		paint_number2.setColor(getResources().getColor(R.color.white));
		paint_number2.setTextSize(58f*resolution_ratio);
		paint_number2.setTypeface(Common.typeface_number);
		
		paint_text=new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(getResources().getColor(R.color.white));
		paint_text.setTextSize(22f*resolution_ratio);
		
		paint_arc=new Paint();
		paint_arc.setColor(Color.parseColor("#FA5528"));
		paint_arc.setStyle(Paint.Style.STROKE);
		paint_arc.setStrokeCap(Paint.Cap.ROUND);
		paint_arc.setAntiAlias(true);
		paint_arc.setStrokeWidth(8f*resolution_ratio);
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        v_height = h;
        v_width = w;
        rectf_ring = new RectF(RING_PADDING, RING_PADDING, v_width - RING_PADDING, v_height - RING_PADDING);
    }


	/**
	 * Both setters only store the value; nothing changes on screen until onDraw runs again.
	 */
	public void setHrValue(int hrValue) {
		this.hrValue = hrValue;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Puts paint_number1 back to white for the ring outline, because the branches below
		// recolour it on every draw.
		paint_number1.setColor(getResources().getColor(R.color.white));
		canvas.drawCircle(rectf_ring.centerX(), rectf_ring.centerY(), rectf_ring.width()/2f, paint_number1);
		// A three-digit rate splits into a hundreds digit and the remainder, e.g. 123 gives high1
		// 1 and low2 23, each at a fixed fraction of the ring's width.
		if(hrValue>=100){
			int low2 = hrValue%100;
			int high1 = hrValue/100;
			
			paint_number1.setColor(Color.parseColor("#76574F"));
			canvas.drawText(high1 +"" , rectf_ring.width()*0.27f, rectf_ring.height()*0.4f, paint_number2);
			canvas.drawText(Util.concateZero(low2) , rectf_ring.width()*0.45f, rectf_ring.height()*0.4f, paint_number2);
		}
		else{
			// Below 100, a leading 0 is drawn in the muted colour with the stroked paint, and the
			// whole value goes to the second slot.
			paint_number1.setColor(Color.parseColor("#76574F"));
			canvas.drawText(0 +"" , rectf_ring.width()*0.27f, rectf_ring.height()*0.4f, paint_number1);
			canvas.drawText(Util.concateZero(hrValue) , rectf_ring.width()*0.45f, rectf_ring.height()*0.4f, paint_number2);
		}
		canvas.drawText("bpm", rectf_ring.width()*0.435f, rectf_ring.height()*0.56f, paint_text);
		
		canvas.drawLine(0.15f*rectf_ring.width(), rectf_ring.height()*0.62f, 0.9f*rectf_ring.width(),rectf_ring.height()*0.62f, paint_text);
		
		if(MyApplication.mLanguageUtils.getLanguage() == 1)
			canvas.drawText(getResources().getString(R.string.gesture_str6), rectf_ring.width()*0.325f, rectf_ring.height()*0.83f, paint_text);
		else
			canvas.drawText(getResources().getString(R.string.gesture_str6), rectf_ring.width()*0.285f, rectf_ring.height()*0.83f, paint_text);
		
		// The arc sweeps clockwise from 90 degrees, the bottom of the ring, by progress percent of
		// a full turn; progress 25 gives a 90-degree arc.
		canvas.drawArc(rectf_ring, 90f, 360f*(progress/100f), false, paint_arc);
	}
}
