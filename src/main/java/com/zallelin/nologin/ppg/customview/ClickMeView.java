/*
 * Renders a round button with two lines of label text on a SurfaceView, drawn from a background
 * thread. surfaceChanged records the surface size and starts the thread, and run keeps redrawing
 * while isDrawing is true. surfaceCreated and surfaceDestroyed switch that flag on and off. Sizes
 * scale with the screen through resolution_ratio, which is computed once at construction.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ClickMeView extends SurfaceView implements Runnable, SurfaceHolder.Callback{
    /**
     * Stays 0 until init runs. That is why every constructor calls init before initPaints, whose
     * text size depends on this value.
     */
    float resolution_ratio = 0;

    SurfaceHolder mHolder;
    Canvas mCanvas;
    boolean isDrawing = false;
    float v_width;
    float v_height;
    Paint paint_circle;
    Paint paint_text;
    RectF rectf_circle;

    public ClickMeView(Context context) {
        super(context);

        init();
        initPaints();
    }

    public ClickMeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        initPaints();
    }

    public ClickMeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        initPaints();
    }
    private void initPaints() {

        paint_circle = new Paint();
        paint_circle.setAntiAlias(true);
        paint_circle.setColor(Color.parseColor("#FA5528"));

        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(Color.parseColor("#FFFFFF"));
        // For example, with resolution_ratio 2.25 the text size is 42.75 pixels.
        paint_text.setTextSize(19*resolution_ratio);
    }

    private void init(){
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // scale relative to a 480x800 reference screen
        float scoreWidth = screenWidth/480f;
        float scoreHeight = screenHeight/800f;
        // The smaller of the two ratios is used so drawings fit both dimensions. A 1080x1920
        // screen gives 2.25 and 2.4, so 2.25 is used.
        resolution_ratio =  Math.min(scoreWidth,scoreHeight);

        mHolder = getHolder();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isDrawing = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        v_height = height;
        v_width = width;
        // The circle's bounds are the whole surface, and draw uses half its width as the radius.
        rectf_circle = new RectF(0,0,v_width,v_height);

        // Each call starts a new thread running run, which loops for as long as isDrawing is true.
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDrawing = false;
    }

    @Override
    public void run() {
        // There is no pause between frames; each pass draws a frame right away.
        while (isDrawing){
            draw();
        }
    }         
    private void draw() {
        try{
            // lockCanvas can return null when the surface is not ready. The exception that follows
            // ends this frame, and finally posts the canvas only if it is non-null.
            mCanvas = mHolder.lockCanvas();
            mCanvas.drawCircle(rectf_circle.centerX(),rectf_circle.centerY(),rectf_circle.width()/2,paint_circle);
            // Text positions are fractions of the surface size: 23 percent across, and 38 and 72
            // percent down for the two lines.
            mCanvas.drawText("点我",rectf_circle.width()*0.23f,rectf_circle.height()*0.38f,paint_text);
            mCanvas.drawText("测量",rectf_circle.width()*0.23f,rectf_circle.height()*0.72f,paint_text);
        }catch (Exception e){
            return;
        }finally {
            if(mCanvas!=null){
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }
}
