/*
 * Draws a horizontal line through the view's vertical centre as a chain of equal steps, each one
 * fifth of the view width. onSizeChanged sets the step size and adds five steps to the path.
 * newPoint adds one step at the end and shiftLeft moves the whole path left by one step; both then
 * redraw. Both use point_space, which stays zero until the first size change.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zallelin.nologin.customview.BaseCustomView;

public class TestChart extends BaseCustomView {

    public TestChart(Context context) {
        super(context);
        initPaints();
    }

    public TestChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TestChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    Paint paint_path;
    Path path = new Path();
    /**
     * Number of steps across the width; a 500 px wide view gets point_space = 100.
     */
    float point_count = 5;

    float v_width;
    float v_height;

    float point_space;

    RectF rectf;

    /**
     * Every point of the path moves left by point_space. Points that move past the left edge stay
     * in the path and are simply drawn off-screen.
     */
    public void shiftLeft() {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-point_space, 0);
        path.transform(matrix);
        invalidate();
    }

    /**
     * Extends the line one step right from the path's last point, so calling shiftLeft and then
     * newPoint scrolls the line by one step.
     */
    public void newPoint() {
        path.rLineTo(point_space, 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;

        point_space = v_width / point_count;
        rectf = new RectF(0, 0, v_width, v_height);

        // Starts a contour at the left edge at mid height; for a 300 px tall view that is y = 150.
        path.moveTo(0, rectf.centerY());

        // Five steps end at x = 5 * point_space, which equals the view width.
        for (int i = 0; i < 5; i++) {
            path.rLineTo(point_space, 0);
        }
    }

    private void initPaints() {
        paint_path = new Paint();
        paint_path.setAntiAlias(true);
        // resolution_ratio comes from BaseCustomView and scales the 3 px base stroke width.
        paint_path.setStrokeWidth(3 * resolution_ratio);
        paint_path.setColor(Color.parseColor("#A0A0A0"));
        paint_path.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint_path.setColor(Color.parseColor("#000000"));
        canvas.drawPath(path, paint_path);
    }
}
