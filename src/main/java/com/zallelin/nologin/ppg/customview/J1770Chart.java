/*
 * Draws a scrolling waveform by keeping one Path that is shifted left and extended at the right
 * edge as new samples arrive. onSizeChanged sets the midline and the step, seeds the path from
 * whatever the CycleList from getList holds, and prepares a matrix that moves the path left by
 * nine steps. redrawPath takes each batch of samples and only counts them until 1000 have arrived.
 * After that it shifts the path, appends the batch and requests a redraw, while onDraw only
 * strokes the path.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.ppg.utils.CycleList;

/**
 * Description: the realTime wave chart
 */

public class J1770Chart extends BaseCustomView {

    /**
     * Created with 200, matching point_count, which is the number of steps across the view width.
     */
    CycleList list = new CycleList(200);

     Paint paint_line;
     private final static float point_count = 200;
     float v_width;
     float v_height;
     float point_space;
     float baseY;

     float pre_x;
     float pre_y;
    public J1770Chart(Context context) {
        super(context);

        initPaints();
    }

    public J1770Chart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public J1770Chart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public CycleList getList(){
        return list;
    }
    Path path = new Path();
    Matrix matrix = new Matrix();
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;
        baseY = v_height / 2;
        point_space = v_width / point_count;

        float x = 0;
        float y = baseY;
        path.moveTo(0,baseY);
        for(int i=0;i<list.size();i++){
            short val = (Short) list.get(i);
            // val/3 is integer division on the short, so 100 becomes 33 and is placed 33 pixels
            // below the midline.
            float y0 = val/3 + baseY;
            path.lineTo(x,y0);
            x += point_space;
        }
        // Each redrawPath call shifts the path by this distance of nine steps, which matches a
        // nine-sample batch.
        matrix.setTranslate(-9*point_space,0);
    }

    /**
     * Samples are only counted until the running total reaches filteredCount. With nine-sample
     * batches, the first drawing happens on the 112th call, when count reaches 1008.
     */
    int filteredCount = 1000;
    int count = 0;
    int rewindCount = 0;
    public void redrawPath(short[] data){
        count+=data.length;
        float x = 0;
        float y = baseY;
        if(count>=filteredCount){
            path.transform(matrix);
            for(int i=1;i<=data.length;i++){
                short val = data[i-1];
                float val_roomvalue = 0;
                // Samples with a magnitude above 150 are drawn on the midline instead. A sample of
                // 120 is kept and drawn 60 pixels below the midline.
                if(Math.abs(val)>150){
                    val_roomvalue = 0;
                }else {
                    val_roomvalue = val;
                }
                y = val_roomvalue/2;
                // For i from 1 to 9, this places points from v_width minus eight steps up to the
                // right edge. These points fill the nine steps freed by the shift.
                x = v_width - (9-i)*point_space;
                float y0 = y + baseY;
                path.lineTo(x,y0);

                // Clears the whole path once about a thousand points have been appended since the
                // last clear, so the path does not grow without bound.
                if(rewindCount==1000){
                    path.rewind();
                    rewindCount = 0;
                }
                rewindCount++;
            }
            // A redraw is requested only for batches received after the threshold is reached.
            invalidate();
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path,paint_line);

    }
    private void initPaints() {

        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(Color.parseColor("#3385FF"));
        paint_line.setStrokeWidth(1 * resolution_ratio);
        paint_line.setStyle(Paint.Style.STROKE);
    }
}
