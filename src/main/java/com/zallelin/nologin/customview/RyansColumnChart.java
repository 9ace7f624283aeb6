/*
 * Draws a horizontally scrollable bar chart of per-slot values, with bars coloured by a parallel
 * type array and fixed value labels at the left edge. onSizeChanged lays out 1440 slots over a
 * virtual width of six view widths plus a left margin. The gesture listener shifts the current
 * viewport by the scroll distance, constraitViewPort clamps it, and onDraw moves each slot into
 * view coordinates. onSizeChanged must run before drawing, and once values are set, the values
 * list and the types array both need at least 1440 entries. The view keeps its parent from taking
 * touches, so horizontal drags reach the detector.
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

public class RyansColumnChart extends BaseCustomView {
    /**
     * Parallel arrays: slot i has one bar rectangle and one gap rectangle beside it.
     */
    RectF[] rect_columns;
    RectF[] rect_spacing;
    /**
     * rectf_viewPort is the full scrollable extent, rectf_currentViewPort is the visible window
     * inside it, and rectf_initViewPort keeps the starting window for resets.
     */
    RectF rectf_initViewPort,rectf_currentViewPort, rectf_viewPort;
    Paint paint_spacing, paint_column, paint_text;
    /**
     * trancatedLeft, 10% of the width, is added to each bar's x when drawing so bars start right
     * of the value labels; it also widens the scroll extent.
     */
    float columnWidth, columnSpacing, v_width, v_height, columnBottom,trancatedLeft;
    int columnsCountPerPage;
    Context mContext=null;
    boolean canLeft=false,canRight=false;
    
    private GestureDetector.OnGestureListener GestureListener=new GestureDetector.OnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the detector go on delivering scroll
            // callbacks for the same gesture.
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
            // distanceX is the previous x minus the current x, so dragging left gives a positive
            // value and moves the window right through the data.
            if (canLeft){
                rectf_currentViewPort.left+=distanceX;
                rectf_currentViewPort.right+=distanceX;
            }else if (canRight){
                rectf_currentViewPort.left+=distanceX;
                rectf_currentViewPort.right+=distanceX;
            }
            Log.e("abc","Left : "+rectf_currentViewPort.left+" Right:"+rectf_currentViewPort.right);
            Log.e("abc","GlobalLeft : "+rectf_viewPort.left+" GlobalRight:"+rectf_viewPort.right);
            // The window is clamped first so a frame is never drawn past either end; then a redraw
            // is scheduled for the next animation frame.
            constraitViewPort();
            ViewCompat.postInvalidateOnAnimation(RyansColumnChart.this);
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
    private MyGestureDetector mGestureDetector=null;
    Scroller mScroller=null;

    // Keeps the visible viewport inside the scrollable area and updates the scroll flags
    private void constraitViewPort(){
        // If the window passes the left edge, left goes back to the extent's left and right to one
        // view width, keeping the window width.
        if (rectf_currentViewPort.left<rectf_viewPort.left){
            rectf_currentViewPort.left=Math.max(rectf_currentViewPort.left,rectf_viewPort.left);
            rectf_currentViewPort.right=v_width;
            canLeft=false;
        }else if (rectf_currentViewPort.right>rectf_viewPort.right){

            rectf_currentViewPort.right=Math.min(rectf_currentViewPort.right,rectf_viewPort.right);
            // Example with a 1000 px view: the extent ends at 6000 + 100 = 6100, so an overshoot
            // sets right to 6100 and left to 5100.
            rectf_currentViewPort.left=rectf_viewPort.right-v_width;
            canRight=false;

        }else {
            canLeft=true;
            canRight=true;
        }
    }

    public RyansColumnChart(Context context) {
        super(context);
        mContext=context;
        initPaints();
    }

    public RyansColumnChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initPaints();
    }

    public RyansColumnChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initPaints();
    }
    private void initPaints() {
        mScroller=new Scroller(mContext);
        mGestureDetector=new MyGestureDetector(mContext,GestureListener);
        paint_text = new Paint();
        paint_text.setColor(getResources().getColor(R.color.white));
        paint_text.setAntiAlias(true);
        paint_text.setTextSize(15 * resolution_ratio);

        paint_column = new Paint();
        paint_column.setAntiAlias(true);
        paint_column.setStyle(Paint.Style.FILL);
        paint_spacing = new Paint();
        paint_spacing.setAntiAlias(true);
        paint_spacing.setStyle(Paint.Style.FILL);
        // Gap rectangles use a transparent colour.
        paint_spacing.setColor(getResources().getColor(R.color.transparent));
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_width = w;
        v_height = h;
        trancatedLeft = v_width * 0.10f;
        rectf_currentViewPort= new RectF(0,0,v_width,v_height);
        rectf_initViewPort=new RectF();
        rectf_initViewPort.set(rectf_currentViewPort);
        rectf_viewPort = new RectF(0, 0, rectf_currentViewPort.width() * 6 + trancatedLeft, v_height);
        columnBottom = v_height * 0.8f;
        columnsCountPerPage = 240;
        // Each page holds 240 bar-and-gap pairs, so a 960 px view gives bars 960 / 480 = 2 px wide
        // with equal gaps; 1440 slots span six pages.
        columnWidth = (rectf_currentViewPort.width() / (columnsCountPerPage * 2));
        columnSpacing = columnWidth;
        rect_columns = new RectF[columnsCountPerPage * 6];
        rect_spacing = new RectF[columnsCountPerPage * 6];
        for (int i = 0; i < columnsCountPerPage * 6; i++) {
            float columnLeft = (i * 2 * columnWidth);
            // 0.1 px is trimmed from each rectangle so neighbours don't touch: with 2 px bars,
            // slot i's bar spans 4i to 4i+1.9 and its gap spans 4i+2 to 4i+3.9.
            float columnRight = columnLeft + columnWidth - 0.1f;
            float spacingLeft = columnRight + 0.1f;
            float spacingRight = spacingLeft + columnWidth - 0.1f;
            // Bars start with zero height at columnBottom; their tops are set at draw time from
            // the values.
            rect_columns[i] = new RectF(columnLeft, columnBottom, columnRight, columnBottom);
            rect_spacing[i] = new RectF(spacingLeft, columnBottom, spacingRight, columnBottom);
        }


    }
    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = mGestureDetector.onTouchEvent(event);
        // ACTION_UP counts as handled even when the detector returns false, so the end of every
        // gesture is consumed here.
        retVal = retVal||(event.getAction()==MotionEvent.ACTION_UP);
        return retVal || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event before normal dispatch, so an enclosing scroll container can't
        // intercept a drag that began on this chart.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    List<Float> heartRateValues = null;
    int[] heartRateTypes;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumnsAndSpacings(canvas);
        drawVerticalText(canvas);
    }

    /**
     * Maps type codes 0 to 5 to colours; any other code leaves the paint's previous colour in
     * place.
     */
    private void setColor(int indexOfColumn) {
        if (heartRateTypes != null) {
            int type = heartRateTypes[indexOfColumn];
            if (type == 0) {
                paint_column.setColor(getResources().getColor(R.color.transparent));
            } else if (type == 1) {
                paint_column.setColor(getResources().getColor(R.color.black));
            } else if (type == 2) {
                paint_column.setColor(getResources().getColor(R.color.color_2));
            } else if (type == 3) {
                paint_column.setColor(getResources().getColor(R.color.color_3));
            } else if (type == 4) {
                paint_column.setColor(getResources().getColor(R.color.color_4));
            } else if (type == 5) {
                paint_column.setColor(getResources().getColor(R.color.color_5));
            }
        }
    }
    // Column height relative to a 220 bpm maximum
    private float calculateTop(float hrValue) {
        if (hrValue > 0f) {
            setColor(0);
        }
        // Bar height is a share of columnBottom, e.g. with a 400 px view columnBottom is 320, and
        // a value of 110 gives 0.5 × 320 = 160 px.
        float rate  = hrValue / 220f;
        return columnBottom * rate;
    }
    private void drawColumnsAndSpacings(Canvas canvas) {
        if (heartRateValues != null) {
            for (int i = 0; i < rect_columns.length; i++) {
                if ((rectf_currentViewPort.left<rect_columns[i].right)||(rect_columns[i].left<rectf_currentViewPort.right)){
                    // Slot x goes from chart space to view space: with a bar at 2000, window left
                    // 1900 and a 96 px margin, it draws at 196.
                    RectF columnsRelativeRectF=new RectF(rect_columns[i].left-rectf_currentViewPort.left+trancatedLeft,
                            rect_columns[i].top,
                            rect_columns[i].right-rectf_currentViewPort.left+trancatedLeft,
                            rect_columns[i].bottom);

                    setColor(i);
                    columnsRelativeRectF.top = columnsRelativeRectF.bottom - calculateTop(heartRateValues.get(i));
                    // The colour picked here is the one used for drawing; types 0 and 1 use
                    // color_0 and color_1 here rather than the colours in setColor.
                    if (heartRateTypes[i] == 0) {
                        paint_column.setColor(getResources().getColor(R.color.color_0));
                    } else if (heartRateTypes[i] == 1) {
                        paint_column.setColor(getResources().getColor(R.color.color_1));
                    } else if (heartRateTypes[i] == 2) {
                        paint_column.setColor(getResources().getColor(R.color.color_2));
                    } else if (heartRateTypes[i] == 3) {
                        paint_column.setColor(getResources().getColor(R.color.color_3));
                    } else if (heartRateTypes[i] == 4) {
                        paint_column.setColor(getResources().getColor(R.color.color_4));
                    } else if (heartRateTypes[i] == 5) {
                        paint_column.setColor(getResources().getColor(R.color.color_5));
                    }
                    canvas.drawRect(columnsRelativeRectF, paint_column);

                    // Every 60th slot gets a label under the bars at 90% height, so slot 120 shows
                    // "2" and the 1440 slots are labelled 0 to 23.
                    if (i%60==0){
                        canvas.drawText(i/60+"",columnsRelativeRectF.left,v_height*0.90f,paint_text);
                    }
                }

            }
        }

    }
    private void drawVerticalText(Canvas canvas) {
        // Fixed x of 15 px and fixed height fractions that match calculateTop only roughly: 100
        // lands at 0.8h × (1 − 100/220) ≈ 0.44h.
        canvas.drawText("50", 15, v_height * 0.61f, paint_text);
        canvas.drawText("100", 15, v_height * 0.44f, paint_text);
        canvas.drawText("150", 15, v_height * 0.27f, paint_text);
        canvas.drawText("200", 15, v_height * 0.10f, paint_text);

    }

    /**
     * The null check covers calls made before the first layout; the window returns to the start,
     * but no redraw is requested here.
     */
    public void setHeartRateValues(List<Float> heartRateValues) {
        this.heartRateValues = heartRateValues;
        if (rectf_currentViewPort!=null){
            rectf_currentViewPort.set(rectf_initViewPort);
        }
    }

    /**
     * The array is kept as passed and no redraw is requested; drawing indexes it for every slot.
     */
    public void setHeartRateTypes(int[] heartRateTypes) {
        this.heartRateTypes = heartRateTypes;
    }

}
