/*
 * Draws a two-row header of seven columns, with a date on top and a day label beneath each one.
 * setText stores the date strings and picks the index matching the given day as the highlighted
 * column. The showType value (ACTIVITY or SLEEP) chooses that column's highlight color. changeType
 * and changeDate each change one of these two values and post a redraw. Only the two-argument
 * constructor loads the label array, text size, row spacing and baseline height that onDraw relies
 * on.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

import lecho.lib.hellocharts.util.Utils;

public class HistoryTopText extends View {
    private TextPaint txtPaint;
    private int width;
    public static final int ACTIVITY = 0;

    public static final int SLEEP = 1;
    private String[] text;
    private String[] weekString;
    private int textSize;
    private int dividerWidth;
    private int height;
    private int currentDay;
    private int showType;

    public HistoryTopText(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        width= ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    public HistoryTopText(Context context, AttributeSet attrs) {
        super(context, attrs);
        width= ScreenUtils.getScreenWidth(context);
        text=context.getResources().getStringArray(R.array.weekarray_history);
        weekString=new String[8];
        // Text size in pixels for 12sp, also reused in onDraw as the vertical step from the date
        // row to the label row.
        textSize= Utils.sp2px(context.getResources().getDisplayMetrics().scaledDensity,12);
        dividerWidth=ScreenUtils.dip2px(context, 5);
        // Baseline y of the date row; the label row's baseline sits dividerWidth plus textSize
        // below it.
        height=ScreenUtils.dip2px(context, 25);
        initPaint();
    }


    public HistoryTopText(Context context) {
        super(context);
        width= ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    /**
     * In the one- and three-argument constructors textSize is still 0 when this runs, because only
     * the two-argument constructor sets it first.
     */
    private void initPaint() {
        txtPaint = new TextPaint();
        txtPaint.setTextSize(textSize);
        txtPaint.setAntiAlias(true);
        // Centered alignment makes the x passed to drawText the column's center.
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));

    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Column centers are width/8*(i+1), with integer division done first; for example, a width
        // of 1080 gives a step of 135 and centers from 135 to 945.
        for (int i=0;i<7;i++){
            if(i!=currentDay)
            {
                txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));
            }else{
                if(showType==ACTIVITY){
                    txtPaint.setColor(getResources().getColor(R.color.history_activity_chart_checked));
                }else{
                    txtPaint.setColor(getResources().getColor(R.color.history_sleep_chart_checked));
                }
            }
            // Dashes become dots and the first three characters are dropped, so each entry needs
            // at least three characters.
            canvas.drawText(weekString[i].replace("-", ".").substring(3),width/8*(i+1),height,txtPaint);
            // Labels are read from index 1 onward, so the string array needs at least eight
            // entries.
            canvas.drawText(text[i+1],width/8*(i+1),height+dividerWidth+textSize,txtPaint);
        }
    }


    /**
     * Linear scan: if several entries equal currentDay the last one wins, and if none match the
     * previous highlighted index is kept. onDraw reads indexes 0 to 6, so the array needs at least
     * seven entries.
     */
    public void setText(String[] weekString,String currentDay,int type){
        this.weekString=weekString;
        for(int i=0;i<weekString.length;i++)
        {
            String s=weekString[i];
            if(s.equals(currentDay)){
                this.currentDay=i;
            }
        }
        showType=type;
        postInvalidate();
    }

    public void changeType(int type){
        showType=type;
        postInvalidate();
    }
    /**
     * Takes the column index 0..6 directly rather than a date string.
     */
    public void changeDate(int date){
        currentDay=date;
        postInvalidate();
    }



}
