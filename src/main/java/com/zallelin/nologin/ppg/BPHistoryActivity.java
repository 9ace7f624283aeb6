/*
 * Builds the screen once in onCreate, then reloads the list whenever a day is picked, so
 * onDateSelected and onCreate both end in showDay, which refills the shared records list from
 * DBHelper and tells the adapter.
 */
package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.decorators.HasHrBPDataDecorator;
import com.zallelin.nologin.ppg.adapter.BpRecordAdpater;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.utils.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * History of the heart-rate and blood-pressure readings: a calendar that marks the days with
 * readings, and the readings of the selected day (today at first).
 */
public class BPHistoryActivity extends BaseActivity implements OnDateSelectedListener {

	/**
	 * The adapter holds this same list, so showDay must change it in place; assigning a new list
	 * would leave the screen showing the old rows.
	 */
	private final List<HrAndBp> records = new ArrayList<>();
	private BpRecordAdpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_history);
		MaterialCalendarView calendarView = (MaterialCalendarView) findViewById(R.id.bpHistory_calendarView);
		calendarView.addDecorators(new HasHrBPDataDecorator(getApplicationContext()));
		// The listener is set only on the next line, so this selection triggers no callback and
		// today's readings are loaded by the showDay call at the end.
		calendarView.setSelectedDate(CalendarDay.today());
		calendarView.setOnDateChangedListener(this);
		ListView listView = (ListView) findViewById(R.id.bpHistory_lv);
		// This text shows whenever the selected day has no readings.
		listView.setEmptyView(findViewById(R.id.bpHistory_tv_empty));
		adapter = new BpRecordAdpater(this, R.layout.lv_bp_item, records);
		listView.setAdapter(adapter);
		showDay(Calendar.getInstance());
	}

	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
		showDay(date.getCalendar());
	}

	private void showDay(Calendar day) {
		// Clearing first makes the picked day's readings replace the previous day's instead of
		// being appended to them.
		records.clear();
		records.addAll(DBHelper.getDbHelper(this).getHrAndBpOnSpecificDay(day));
		// Without this the ListView keeps drawing the rows it had before.
		adapter.notifyDataSetChanged();
	}
}
