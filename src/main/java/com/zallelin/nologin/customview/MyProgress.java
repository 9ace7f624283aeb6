/*
 * Draws a horizontal pill-shaped progress bar. A white stroked outline made of two half circles
 * joined by two lines spans outWidth, and a filled inner pill grows to progress times outWidth.
 * All geometry is fixed in dp at construction, with the left cap centered at (width, height).
 * update sets the fraction and posts a redraw. In edit mode the constructor only runs
 * previewLayout, so init is skipped and no paints or rectangles are created.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.utils.ScreenUtils;

public class MyProgress extends View {

    private Paint outPaint;
    private Paint insidePaint;
    private int radius;
    /**
     * Center of the left end cap (10dp, 10dp), not the view's size.
     */
    private int width,height;
    private RectF insideF;
    private RectF outF;
    private RectF outEndF;
    private int outWidth;
    private int outColor=-1;
    private int insideColor=Color.parseColor("#33d7f0");
    /**
     * Fraction of outWidth to fill; 1 reaches the right cap's center.
     */
    private float progress=0;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            previewLayout(context);
        } else {
            radius=ScreenUtils.dip2px(context,5);
            width=ScreenUtils.dip2px(context,10);
            height=ScreenUtils.dip2px(context,10);
            outWidth=ScreenUtils.dip2px(context,170);
            init();
        }
    }
    private void previewLayout(Context context) {
        TextView tv = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setText(this.getClass().getSimpleName());
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.GRAY);
    }

    private void init(){
        outPaint=new Paint();
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setAntiAlias(true);
        outPaint.setStrokeWidth(2);
        outPaint.setColor(Color.WHITE);
        insidePaint=new Paint();
        insidePaint.setAntiAlias(true);
        insidePaint.setColor(insideColor);
        insideF=new RectF();
        // Inner left cap is inset by 1px on the left, top and bottom so the fill stays inside the
        // 2px outline stroke.
        insideF.set(width-radius+1,height-radius+1,width+radius,height+radius-1);
        outF=new RectF();
        outEndF=new RectF();
        outF.set(width-radius,height-radius,width+radius,height+radius);
        // Right outline cap is centered outWidth to the right of the left cap.
        outEndF.set(width+outWidth-radius,height-radius,width+outWidth+radius,height+radius);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOut(canvas);
        drawInside(canvas);
    }

    public void update(float p){
        progress=p;
        postInvalidate();
    }
    private void drawInside(Canvas canvas){
        // Clamped to a minimum of 0.1 and written back to the field, so some fill always shows;
        // for example, p = 0.05 draws a 17dp fill when outWidth is 170dp.
        if(progress<0.1){
            progress=0.1f;
        }
        // Angles 90 to 270 give the left half circle; with a fill paint, useCenter false fills the
        // half disc bounded by its chord.
        canvas.drawArc(insideF,90,180,false,insidePaint);//左内弧
        Rect r=new Rect();
        // Body runs from the left cap's center to the fill end; for example, progress 0.5 puts the
        // right edge at width + 85dp, truncated to an int.
        r.set(width,height-radius+1,(int)(width+progress*outWidth),height+radius-1);
        canvas.drawRect(r,insidePaint);//矩形
        RectF rf=new RectF();
        // Right inner cap is centered on the fill end, mirroring the left cap.
        rf.set(width+progress*outWidth-radius,height-radius+1,width+progress*outWidth+radius,height+radius-1);
        canvas.drawArc(rf,270,180,false,insidePaint);//右内弧
    }

    private void drawOut(Canvas canvas){
        canvas.drawArc(outF,90,180,false,outPaint);

        // The two lines lie on the bottom and top tangents of the end caps, closing the outline.
        canvas.drawLine(width,height+radius,width+outWidth,height+radius,outPaint);

        canvas.drawLine(width,height-radius,width+outWidth,height-radius,outPaint);
        canvas.drawArc(outEndF,270,180,false,outPaint);

    }





}
