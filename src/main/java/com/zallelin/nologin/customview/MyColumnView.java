/*
 * Draws a sleep timeline as a bar chart over a horizontal axis axesWidth pixels long. Under the
 * axis it draws eight labels reading 12, 15, 18, 21, 0, 3, 6, 9. Each list entry i owns slot i of
 * 96 equal slots. Deep-sleep entries get a tall bar and light-sleep entries a shorter one, both
 * ending just above the axis line. onMeasure records height, which the axis and label positions
 * derive from. onDraw must call drawAxes before drawColumn, because drawColumn reads the axesLine
 * that drawAxes computes. updateData swaps the list and posts a redraw, and a placeholder message
 * appears when there is no sleep entry.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.ArrayList;

public class MyColumnView extends View {
    private Paint mAxesTextPaint,mAxesPaint,mColumnPaint,mTipsPaint;
    private int axesWidth;
    private int axesLine;
    private int tips;
    /**
     * Fixed top edges for bars: deep-sleep bars start higher, so they are taller than light-sleep
     * bars.
     */
    private int deepColumnTop;
    private int lightColumnTop;
    /**
     * The constructor value is overwritten on every drawAxesText call, based on the measured
     * height.
     */
    private int axesBottom;
    private int colorAxesText=-1;
    private int colorAxes=-1;
    private int colorDeepSleep;
    private int colorLightSleep;
    private ArrayList<SportData> datas;
    private int height;

    public MyColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MyColumnChatView);
        colorDeepSleep = ta.getColor(R.styleable.MyColumnChatView_mcol_deepSleepColor, Color.parseColor("#97A7E1"));
        colorLightSleep = ta.getColor(R.styleable.MyColumnChatView_mcol_lightSleepColor, Color.parseColor("#CAD3F0"));
        colorAxesText = ta.getColor(R.styleable.MyColumnChatView_mcol_scaleColor, Color.parseColor("#999999"));
        // Both the axis text color and the line color come from the same mcol_scaleColor
        // attribute.
        colorAxes = ta.getColor(R.styleable.MyColumnChatView_mcol_scaleColor, Color.parseColor("#999999"));
        //init Axes Paint
        mAxesPaint = new Paint();
        mAxesPaint.setColor(colorAxes);
        mAxesPaint.setAntiAlias(true);
        mAxesPaint.setStrokeWidth(ScreenUtils.dip2px(context,1));
        //init AxesText Paint
        mAxesTextPaint = new Paint();
        mAxesTextPaint.setColor(colorAxesText);
        mAxesTextPaint.setAntiAlias(true);
        mAxesTextPaint.setTextSize(ScreenUtils.dip2px(context,12));
        //init Column Paint
        mColumnPaint = new Paint();
        mColumnPaint.setAntiAlias(true);
        //init Tips Paint
        mTipsPaint = new Paint();
        mTipsPaint.setAntiAlias(true);
        mTipsPaint.setColor(Color.parseColor("#999999"));
        mTipsPaint.setTextAlign(Paint.Align.CENTER);
        mTipsPaint.setTextSize(ScreenUtils.dip2px(context,14));

        // The axis length comes from the screen width minus 32dp, not from the view's measured
        // width.
        axesWidth= ScreenUtils.getScreenWidth(context)-ScreenUtils.dip2px(context,32);
        axesBottom=ScreenUtils.dip2px(context,170);
        deepColumnTop=ScreenUtils.dip2px(context,40);
        lightColumnTop=ScreenUtils.dip2px(context,100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxesText(canvas);
        drawAxes(canvas);
        drawColumn(canvas);

    }
    public void updateData(ArrayList<SportData> datas){
        this.datas=datas;
        postInvalidate();
    }

    /**
     * Takes the spec sizes as they are, whatever the mode, so under wrap_content the view uses the
     * parent's limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void drawColumn(Canvas canvas){
        boolean hasData=false;
        // For example, an axesWidth of 1000 gives about 10.42px per slot.
        float columnSpace= (float)(axesWidth)/96;//每格柱状间距
        // Placement of the placeholder message, 15dp above the axis line; this depends on drawAxes
        // having already run in this pass.
        tips= axesLine-ScreenUtils.dip2px(getContext(),15);
        if(datas==null||datas.size()==0){
            // The tips paint is center-aligned, so the message is centered on the axis midpoint.
            canvas.drawText("今日还未产生睡眠数据哦！",axesWidth/2,tips,mTipsPaint);
            return;
        }
        for(int i=0;i< datas.size();i++){

            // Entries of other types are skipped but still use up their index, so the positions of
            // later bars don't shift.
            if(datas.get(i).getType()==0){
                //睡眠数据
                hasData=true;
                // Deep sleep takes precedence: if both values are nonzero, only the deep-sleep bar
                // is drawn.
                if(datas.get(i).getDeepSleep()!=0){
                    //深睡
                    mColumnPaint.setColor(colorDeepSleep);
                    // The bar stops 1dp above axesLine so it doesn't cover the axis stroke.
                    canvas.drawRect(columnSpace*i,deepColumnTop,columnSpace*(i+1),axesLine-ScreenUtils.dip2px(getContext(),1),mColumnPaint);
                }else if(datas.get(i).getLightSleep()!=0){
                    //浅睡
                    mColumnPaint.setColor(colorLightSleep);
                    canvas.drawRect(columnSpace*i,lightColumnTop,columnSpace*(i+1),axesLine-ScreenUtils.dip2px(getContext(),1),mColumnPaint);
                }
            }
        }
        // Covers a non-empty list that holds no type-0 entry.
        if(!hasData){
            //没有睡眠数据
            canvas.drawText("今日还未产生睡眠数据哦！",axesWidth/2,tips,mTipsPaint);
        }


    }
    private void drawAxesText(Canvas canvas){
        // Label baseline sits 5dp above the view's bottom edge.
        axesBottom=height-ScreenUtils.dip2px(getContext(),5);
        float axesSpace=(float)axesWidth/8;
        for (int i=0;i<8;i++){
            if(i<4){
                // For i < 4 the label is (i+4)*3, giving 12 to 21, and after that (i-4)*3, giving
                // 0 to 9. Labels are left-aligned at the start of each eighth.
                canvas.drawText(""+(i+4)*3,axesSpace*(i),axesBottom,mAxesTextPaint);
            }else{
                canvas.drawText(""+(i-4)*3,axesSpace*(i),axesBottom,mAxesTextPaint);
            }

        }



    }
    private void drawAxes(Canvas canvas) {
        // Axis line sits 20dp above the bottom edge, leaving room for the labels below it.
        axesLine=height-ScreenUtils.dip2px(getContext(),20);
        canvas.drawLine(0,axesLine,axesWidth,axesLine,mAxesPaint);
    }
}
