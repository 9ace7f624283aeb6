/*
 * Fills the page from stored preferences. Three text views show the start date, end date and
 * reminder time, or a not-set text when a value is empty. Seven check boxes, built at run time,
 * stand for the weekdays. Tapping a text view opens a date or time picker seeded from the stored
 * value; the picked value is written straight to the preferences and shown. Each box change and
 * each date pick rebuilds the whole period string from the boxes, so dayBoxes must be filled
 * before savePeriod runs.
 */
package com.zallelin.nologin.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Last page of the plan wizard. Stores, as SportPlanActivity and SetPlanActivity read them:
 * "startdate" and "enddate" as yyyy-MM-dd, "time" (the reminder) as HH:mm, and "period", the
 * workout days as Calendar.DAY_OF_WEEK - 1 digits (Sunday 0) joined by commas, e.g. "0,1,3,5".
 */
public class SetPlanDateFragment extends Fragment implements View.OnClickListener {

	private static final String STARTDATE = "startdate";
	private static final String ENDDATE = "enddate";
	private static final String TIME = "time";
	private static final String PERIOD = "period";

	private SharePrefenceUtils spUtil;
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_time;
	/**
	 * Indexed by the day digit, 0 for Sunday to 6 for Saturday; filled in onCreateView.
	 */
	private CheckBox[] dayBoxes = new CheckBox[7];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setplan_date, container, false);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		tv_start = (TextView) view.findViewById(R.id.tv_setPlanDate_start);
		tv_end = (TextView) view.findViewById(R.id.tv_setPlanDate_end);
		tv_time = (TextView) view.findViewById(R.id.tv_setPlanDate_time);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		showValue(tv_start, spUtil.getSpString(STARTDATE));
		showValue(tv_end, spUtil.getSpString(ENDDATE));
		showValue(tv_time, spUtil.getSpString(TIME));

		LinearLayout ll_period = (LinearLayout) view.findViewById(R.id.ll_setPlanDate_period);
		String period = spUtil.getSpString(PERIOD);
		// getWeekdays is indexed by the Calendar constants (SUNDAY is 1, SATURDAY is 7) with index
		// 0 empty, so day 0 reads index 1 and day 6 reads index 7.
		String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePeriod();
			}
		};
		for (int day = 0; day < 7; day++) {
			CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setText(dayNames[Calendar.SUNDAY + day]);
			// contains looks for the single digit anywhere in the string, which works because each
			// day is one digit: "0,1,3,5" checks boxes 0, 1, 3 and 5. A null period leaves every
			// box unchecked.
			checkBox.setChecked(period != null && period.contains(String.valueOf(day)));
			// Set after setChecked, so seeding the boxes does not call savePeriod.
			checkBox.setOnCheckedChangeListener(listener);
			ll_period.addView(checkBox);
			dayBoxes[day] = checkBox;
		}
		return view;
	}

	private void showValue(TextView textView, String value) {
		if (TextUtils.isEmpty(value)) {
			textView.setText(R.string.setPlanDate_notSet);
		} else {
			textView.setText(value);
		}
	}

	private void savePeriod() {
		String period = "";
		for (int day = 0; day < 7; day++) {
			if (dayBoxes[day].isChecked()) {
				// Boxes 0 and 2 checked give "0" and then "0,2"; with none checked the stored
				// period is an empty string.
				period = period.length() == 0 ? String.valueOf(day) : period + "," + day;
			}
		}
		spUtil.setSpString(PERIOD, period);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_time) {
			pickTime();
		} else {
			// Any clicked view other than tv_time is taken as a date view; only tv_start maps to
			// STARTDATE, the rest to ENDDATE.
			pickDate(v == tv_start ? STARTDATE : ENDDATE, (TextView) v);
		}
	}

	private void pickDate(final String key, final TextView textView) {
		Calendar calendar = Calendar.getInstance();
		String stored = spUtil.getSpString(key);
		if (!TextUtils.isEmpty(stored)) {
			// Reads yyyy-MM-dd at fixed offsets: year at 0-3, month at 5-6 (minus 1 because
			// Calendar months start at 0), day at 8-9. With nothing stored, the picker opens on
			// today.
			calendar.set(Integer.parseInt(stored.substring(0, 4)), Integer.parseInt(stored.substring(5, 7)) - 1,
					Integer.parseInt(stored.substring(8, 10)));
		}
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Adds 1 to get back a 1-based month and zero-pads, so the fixed offsets in
				// pickDate read it back; Locale.US keeps the digits ASCII.
				String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
				spUtil.setSpString(key, date);
				textView.setText(date);
				// SportPlanActivity reads the period together with the dates, so it must exist.
				savePeriod();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void pickTime() {
		// With no stored time, the picker opens at 08:00.
		int hour = 8;
		int minute = 0;
		String stored = spUtil.getSpString(TIME);
		if (!TextUtils.isEmpty(stored)) {
			// Reads HH:mm at offsets 0-1 and 3-4, the form that onTimeSet writes.
			hour = Integer.parseInt(stored.substring(0, 2));
			minute = Integer.parseInt(stored.substring(3, 5));
		}
		// The last argument, true, makes the picker 24-hour, in line with the HH hours stored.
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				spUtil.setSpString(TIME, time);
				tv_time.setText(time);
			}
		}, hour, minute, true).show();
	}
}
