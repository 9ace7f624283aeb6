/*
 * Draws a waveform as one polyline across the view, reading samples from a CycleList that other
 * code fills through getList. onSizeChanged must run before drawing because it sets the midline
 * and the horizontal step. onDraw then rebuilds the path from the list on every frame, scaling
 * each sample and limiting large ones.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.CycleList;

/**
 * Description: the realTime wave chart
 */

public class B005Chart extends BaseCustomView {

    /**
     * Created with 2000, the same count as point_count, which sets the horizontal step between
     * samples.
     */
    CycleList list = new CycleList(2000);

     Paint paint_line;
     private final static float point_count = 2000;
     float v_width;
     float v_height;
     float point_space;
     float baseY;
     private final float adcMax = 256;

    public B005Chart(Context context) {
        super(context);

        initPaints();
    }

    public B005Chart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public B005Chart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public CycleList getList(){
        return list;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;
        baseY = v_height / 2;
        // With 2000 points per width, a 1080 pixel wide view gives a step of 0.54 pixels per
        // sample.
        point_space = v_width / point_count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = 0;
        list.getArray();

        Path path = new Path();
        path.moveTo(0,baseY);
        for(int i=0;i<list.size();i++){
            // The last stored sample is not drawn. So n samples give n-1 line segments after the
            // starting point at the left edge of the midline.
            if(i+1==list.size())break;
            int val = (Short) list.get(i);
            // clamp values beyond +/-300 to +/-200
            if(val>300){
                val -= (val-200);
            }else if(val<-300){
                val += (-200-val);
            }
            // Each unit moves the line two pixels, and positive values are drawn upward from
            // baseY. A sample of 100 lands 200 pixels above the midline, and a sample of 350 is
            // first set to 200 and lands 400 pixels above it.
            float y = -(val*2);
            y += baseY;
            path.lineTo(x,y);
            x += point_space;
        }
        canvas.drawPath(path,paint_line);
    }
    private void initPaints() {

        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(Color.parseColor("#3385FF"));
        // resolution_ratio comes from BaseCustomView, so the stroke width scales with the screen.
        paint_line.setStrokeWidth(1 * resolution_ratio);
        paint_line.setStyle(Paint.Style.STROKE);
    }
}
