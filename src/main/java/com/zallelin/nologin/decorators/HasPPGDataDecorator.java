/*
 * A calendar decorator that marks the days which have PPGData records. For each day the calendar
 * asks about, shouldDecorate fetches that year's records from the shared ppg DBHelper and accepts
 * the day when a record's timestamp has the same year, month and day. decorate then puts the
 * data-day icon behind every accepted day. The list and previous_month fields are overwritten on
 * each call, so they only hold the state of the most recently checked day.
 */
package com.zallelin.nologin.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.List;

public class HasPPGDataDecorator implements DayViewDecorator {

    private static final int color = Color.parseColor("#228BC34A");
    private final Drawable highlightDrawable;

    private final Calendar calendar = Calendar.getInstance();

    //获取数据所属日期
    List<PPGData> list = null;

    Context mContext;

    int previous_month = 0;

    public HasPPGDataDecorator(Context context) {
        this.mContext = context;
        highlightDrawable = new ColorDrawable(color);
        Calendar.getInstance();
    }

    /**
     * The database query runs again for every day checked, and nothing is cached between calls. A
     * null list, or a list with no timestamp on that exact date, returns false.
     */
    @Override
    public boolean shouldDecorate(CalendarDay d) {
        list = DBHelper.getDbHelper(mContext).getPPGDatasGroupByYearDay(d.getYear());

        previous_month = d.getMonth();
        if (list != null) {
            for (PPGData item : list
                    ) {
                Calendar c = item.getTime();
                if (c.get(Calendar.YEAR) == d.getYear() && c.get(Calendar.MONTH) == d.getMonth()
                        && c.get(Calendar.DAY_OF_MONTH) == d.getDay()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void decorate(DayViewFacade view) {
//这里设置的是背景图，这样我们就可以改变日历背景
        view.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_data_day));
    }

}
