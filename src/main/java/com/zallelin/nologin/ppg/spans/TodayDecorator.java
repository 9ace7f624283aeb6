package com.zallelin.nologin.ppg.spans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today in the calendar with bold coloured text. It uses spans only, so the background
 * that HasPPGDataDecorator sets on the same day stays visible.
 */
public class TodayDecorator implements DayViewDecorator {

	private static final int color = Color.parseColor("#FA5528");

	/**
	 * Takes the context like the other decorators; nothing is loaded from it.
	 */
	public TodayDecorator(Context context) {
	}

	/**
	 * Compares with the date at the time of the call, so a calendar kept open past midnight marks
	 * the new day once it is redrawn.
	 */
	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return CalendarDay.today().equals(day);
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new StyleSpan(Typeface.BOLD));
		view.addSpan(new ForegroundColorSpan(color));
	}
}
