/*
 * Runs a SurfaceView drawing loop on its own thread. surfaceCreated stores the holder and sets
 * isDrawing, and surfaceChanged records the size, derives the midline and the step for 800 points
 * per screen, then starts the thread. surfaceDestroyed clears isDrawing so run stops. Each frame
 * locks the canvas, calls drawColor(0), draws the shared path with paint, posts the canvas and
 * then sleeps 30 milliseconds.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallelin.nologin.ppg.utils.CycleList;

import java.util.List;

/**
 * Description: the historical wave based on Surface view logic
 */

public class J1770HistoryChart extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    boolean isDrawing = false;
    Canvas mCanvas;
    SurfaceHolder mHolder;
    Paint paint = new Paint();
    float v_width;
    float v_height;
    float point_space;
    float midY;
    int width;
    int height;

    Paint paint_line;
    Path path = new Path();
    RectF rectF = null;
    int pointCountPerScreen = 800;
    /**
     * Field initializers run in declaration order, so this line receives 800. If it were moved
     * above pointCountPerScreen, the constructor would be passed 0.
     */
    CycleList list = new CycleList(pointCountPerScreen);

    public J1770HistoryChart(Context context) {
        super(context);

        initPaints();
    }

    public J1770HistoryChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public J1770HistoryChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(Color.parseColor("#3385FF"));
        paint_line.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        isDrawing = true;
        mHolder = holder;
        // paint_line is built again here, in addition to the call made in each constructor.
        initPaints();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        v_width = width;
        v_height = height;
        this.width = width;
        this.height = height;
        midY = v_height / 2;
        rectF = new RectF(0, 0, v_width, v_height);
        // For a 1080 pixel wide surface, 800 points give a step of 1.35 pixels.
        point_space = v_width / pointCountPerScreen;
        // A thread is started on every surfaceChanged call, and it runs until surfaceDestroyed
        // sets isDrawing to false.
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        isDrawing = false;
    }

    public void renderData(List<Short> list) {
    }

    public CycleList getList() {
        return list;
    }

    @Override
    public void run() {
        while (isDrawing) {
            draw();
            try {
                // The 30 millisecond pause limits the loop to about 33 frames per second. An
                // interrupt is only printed, and the loop continues while isDrawing holds.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void draw() {

        try {
            // If lockCanvas returns null, the exception skips the frame, and finally posts the
            // canvas only if it is non-null.
            mCanvas = mHolder.lockCanvas();
            mCanvas.drawColor(0);
            mCanvas.drawPath(path, paint);
        } catch (Exception e) {
            return;
        } finally {
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }
}
