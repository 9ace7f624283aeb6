/*
 * Draws a horizontally scrollable bar chart of heart-rate values, with one thin colored column per
 * value laid out across a strip three view-widths wide. onSizeChanged builds the fixed column
 * geometry and the two viewport rectangles. Scroll gestures shift the visible window, and
 * constraitViewPort clamps it to the strip. onDraw then shifts every column into screen
 * coordinates, colors it by its type, and sizes it by its value. The setters must supply data
 * before columns appear, and the list must hold at least as many values as there are columns.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.zallelin.nologin.R;

import java.util.List;

public class RyansColumnChart_bak extends BaseCustomView
{
    Context mContext = null;
    Paint paint_column;
    /**
     * Colored from resources as transparent; no draw call in this class uses it.
     */
    Paint paint_spacing;//!<columns' space
    Paint paint_text;

    float columnBottom;
    float columnWidth;
    float columnSpacing;
    int columnsCountPerPage;
    RectF[] rect_columns;
    RectF[] rect_spacing;

    float v_width;
    float v_height;


    /**
     * The full scrollable strip in content coordinates: three view-widths wide and one view-height
     * tall.
     */
    RectF rectf_viewPort;
    /**
     * The window of the strip now on screen. It is always one view-width wide, and its left edge
     * is the scroll offset subtracted when drawing.
     */
    RectF rectf_currentViewPort;
    /**
     * Both flags start false, so the first scroll event moves nothing. constraitViewPort then
     * finds the window inside the strip and sets both to true, and later scrolls move it.
     */
    boolean canLeft =false;
    boolean canRight =false;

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
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(canLeft) {
                rectf_currentViewPort.left += distanceX;
                rectf_currentViewPort.right += distanceX;
            }else if(canRight){
                rectf_currentViewPort.left += distanceX;
                rectf_currentViewPort.right += distanceX;
            }
            Log.e("abc","Left : " + rectf_currentViewPort.left +" Right:"+rectf_currentViewPort.right);
            Log.e("abc","GlobalLeft : " + rectf_viewPort.left +" GlobalRight:"+rectf_viewPort.right);
            constraitViewPort();

            // Asks for a redraw on the next animation frame so onDraw uses the moved window.
            ViewCompat.postInvalidateOnAnimation(RyansColumnChart_bak.this);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Pins the window to the strip's edges while keeping its width at v_width. Past the left edge
     * it snaps to [strip left, v_width], which is the start because the strip starts at 0. Past
     * the right edge it snaps to [strip right - v_width, strip right]. Otherwise it re-enables
     * scrolling both ways.
     */
    private void constraitViewPort() {
        //constrain left and right, keep a constant width of v_width
        if (rectf_currentViewPort.left < rectf_viewPort.left) {
            rectf_currentViewPort.left = Math.max(rectf_currentViewPort.left, rectf_viewPort.left);
            rectf_currentViewPort.right = v_width;
            canLeft = false;
        } else if (rectf_currentViewPort.right > rectf_viewPort.right) {
            rectf_currentViewPort.right = Math.min(rectf_currentViewPort.right, rectf_viewPort.right);
            rectf_currentViewPort.left = rectf_viewPort.right - v_width;
            canRight = false;
        }else{
        	canLeft = true;
        	canRight = true;
        }
    }

    private MyGestureDetector mGestureDetector = null;
    Scroller mScroller = null;

    public RyansColumnChart_bak(Context context) {
        super(context);
        this.mContext = context;
        initPaints();
    }

    public RyansColumnChart_bak(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initPaints();
    }

    public RyansColumnChart_bak(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initPaints();
    }

    private void initPaints() {
        // The Scroller is created here, but computeScroll below only calls super.
        mScroller = new Scroller(mContext);
        // MyGestureDetector feeds touch events to GestureListener, so only onScroll changes state.
        mGestureDetector = new MyGestureDetector(mContext, GestureListener);

        paint_text = new Paint();
        paint_text.setColor(getResources().getColor(R.color.white));
        paint_text.setAntiAlias(true);
        paint_text.setTextSize(15*resolution_ratio);

        paint_column = new Paint();
        paint_column.setAntiAlias(true);
        paint_column.setStyle(Paint.Style.FILL);

        paint_spacing = new Paint();
        paint_spacing.setAntiAlias(true);
        paint_spacing.setStyle(Paint.Style.FILL);
        paint_spacing.setColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;

        //In all, it has 1440 columns and 1440 spaces.
        rectf_viewPort = new RectF(0, 0, v_width*3, v_height);
        rectf_currentViewPort = new RectF(0, 0, v_width, v_height);
        // Columns grow upward from 80% of the height, and the band below them holds the index
        // labels drawn at 90%.
        columnBottom = v_height*0.8f;
        columnsCountPerPage = 480;

        // Each page holds 480 column/gap pairs. For a width of 960 px, columnWidth = 960 / 960 = 1
        // px, and the gaps are equally wide.
        columnWidth = v_width /(columnsCountPerPage * 2);
        columnSpacing = columnWidth;

        rect_columns = new RectF[columnsCountPerPage*3];
        rect_spacing = new RectF[columnsCountPerPage*3];

        for(int i=0;i<columnsCountPerPage*3;i++){
            // Slot i starts at 2*i*columnWidth. With columnWidth 1, column 0 spans 0 to 0.9 and
            // its gap spans 1.0 to 1.9, so a 0.1 px seam separates each neighbour.
            float columnLeft = i*2*columnWidth;
            float columnRight= columnLeft + columnWidth-0.1f;
            float spacingLeft = columnRight+0.1f;
            float spacingRight= spacingLeft + columnWidth-0.1f;
            // Top equals bottom here: each column has zero height until drawColumnsAndSpacings
            // derives its top from the value.
            rect_columns[i] = new RectF(columnLeft,columnBottom,columnRight,columnBottom);
            rect_spacing[i] = new RectF(spacingLeft,columnBottom,spacingRight,columnBottom);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first. ACTION_UP is reported as consumed even
        // if the detector declines it.
        boolean retVal = mGestureDetector.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP)
            retVal = true;
        return retVal || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops parents such as a ScrollView from intercepting this gesture, so horizontal drags
        // reach the chart.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumnsAndSpacings(canvas);
        drawVerticalText(canvas);
    }

    /**
     * Maps a type of 0 to 5 onto a resource color. Any other type, or a missing types array,
     * leaves paint_column with its previous color. The index must be valid for heartRateTypes.
     */
    private void setColor(int indexOfColumn){
        if(heartRateTypes==null)
            return;

        int type = heartRateTypes[indexOfColumn];
        if(type==0){
            paint_column.setColor(getResources().getColor(R.color.color_0));
        }else if(type==1){
            paint_column.setColor(getResources().getColor(R.color.color_1));
        }else if(type==2){
            paint_column.setColor(getResources().getColor(R.color.color_2));
        }else if(type==3){
            paint_column.setColor(getResources().getColor(R.color.color_3));
        }else if(type==4){
            paint_column.setColor(getResources().getColor(R.color.color_4));
        }else if(type==5){
            paint_column.setColor(getResources().getColor(R.color.color_5));
        }
    }

    private float calculateTop(float hrValue){

        if(hrValue>0){
            setColor(0);
        }
        // Scales linearly so that 220 reaches columnBottom. A value of 110 gives 0.5 *
        // columnBottom, so the column rises halfway from its base to the top of the view.
        float rate = hrValue/220.0f;
        return columnBottom*rate;

    }

    private void drawColumnsAndSpacings(Canvas canvas) {
        if(heartRateValues==null)
            return;

        for(int i=0;i<rect_columns.length;i++){

            if(rectf_currentViewPort.left < rect_columns[i].right ||rect_columns[i].left < rectf_currentViewPort.right){
                // Subtracting the window's left edge converts content x into screen x. With the
                // window at left 300, a column at 302 draws at 2.
                RectF columnsRelativeRectF = new RectF(  (rect_columns[i].left-rectf_currentViewPort.left),
                                                          rect_columns[i].top,
                                                         (rect_columns[i].right-rectf_currentViewPort.left),
                                                          rect_columns[i].bottom);

                // heartRateValues.get(i) runs for every column index, so the list needs at least
                // 1440 entries.
                columnsRelativeRectF.top = columnsRelativeRectF.bottom - calculateTop(heartRateValues.get(i));
                setColor(i);
                if(i==680){
                    setColor(i);
                }
                canvas.drawRect(columnsRelativeRectF, paint_column);
                // Labels every 60th column with i/60, giving labels 0 to 23 across the 1440
                // columns, placed below the bars.
                if(i%60==0){
                    canvas.drawText(""+i/60,columnsRelativeRectF.left, 0.9f*v_height, paint_text);
                }
            }

        }
    }

    private void drawVerticalText(Canvas canvas) {
        // The y-axis labels sit at fixed fractions of the view height, do not depend on the
        // columns, and do not scroll.
        canvas.drawText("50", 15, 0.61f*v_height, paint_text);
        canvas.drawText("100", 15, 0.44f*v_height, paint_text);
        canvas.drawText("150", 15, 0.27f*v_height, paint_text);
        canvas.drawText("200", 15, 0.1f*v_height, paint_text);
    }

    List<Float> heartRateValues = null;
    public void setHeartRateValues(List<Float> items) {
        heartRateValues = items;
    }

    int[] heartRateTypes;
    public void setHeartRateTypes(int[] items) {
        heartRateTypes = items;
    }
}
