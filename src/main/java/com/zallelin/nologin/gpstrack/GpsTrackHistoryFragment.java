/*
 * Lists the GPS tracks recorded in one calendar month, with left and right arrows that step the
 * month back or forward. Each time the view is created or the fragment is un-hidden, it first
 * deletes short tracks from the database and then reloads the month. The calendar field is the
 * only state shared by the clicks and the reloads, so the chosen month survives hide and show.
 * Tapping a normal-type row opens GpsMapHistoryActivity with that track as the "track" extra.
 */
package com.zallelin.nologin.gpstrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.gpstrack.adapter.GPSHistoryAdapter;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GpsTrackHistoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ListView lv;
	GPSHistoryAdapter adapter=null;
	ImageView iv_left;
	ImageView iv_right;
	TextView tv_date;
	LinearLayout ll_noInfo;
	/**
	 * Starts at the current moment; only its YEAR and MONTH fields are read.
	 */
	Calendar calendar = Calendar.getInstance();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false)// when the fragment is running
		{
			initializeVariables();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_gps_trackhistory, container, false);
		getViews(v);
		initializeVariables();
		return v;
	}

	private void getViews(View view) {
		lv = (ListView) view.findViewById(R.id.gpsTrackHistory_lv);
		lv.setOnItemClickListener(this);
		iv_left = (ImageView) view.findViewById(R.id.gpsTrackHistory_iv_leftArrow);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView) view.findViewById(R.id.gpsTrackHistory_iv_rightArrow);
		iv_right.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.gpsTrackHistory_tv_date);
		// When getLanguage() returns 1 the label is the year, 年, the month + 1, then 月; otherwise
		// it is returnMonth's text followed by the year. updateDate repeats this.
		if (MyApplication.mLanguageUtils.getLanguage()==1) {
			tv_date.setText((calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月"));
		}else {
			tv_date.setText(PPG2Activity.returnMonth(calendar.get(Calendar.MONTH))+ " "+ calendar.get(Calendar.YEAR));
		}
		ll_noInfo=(LinearLayout) view.findViewById(R.id.gpsTrackHistory_ll_noInfo);
	}

	public void initializeVariables() {
		List<GPSTrack> lists = DBHelper.getDbHelper(getContext())
				.getGPSTracks();

		// drop tracks that are too short to be meaningful
		for (GPSTrack track : lists) {
			// A track with distance 9.5 is deleted and one with 10 is kept; both the track row and
			// its detail rows are removed by the same id. The loop only changes the database, not
			// the list being iterated.
			if (track.getDistance() < 10) {
				DBHelper.getDbHelper(getContext())
				.deleteGpsTrack(track.getId());
				DBHelper.getDbHelper(getContext()).deleteGPSTrackDetail(track.getId());
			}
		}
		updateDate();
	}

	private void updateDate() {
		if (MyApplication.mLanguageUtils.getLanguage()==1) {
			tv_date.setText((calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月"));
		}else {
			tv_date.setText(PPG2Activity.returnMonth(calendar.get(Calendar.MONTH))+ " "+ calendar.get(Calendar.YEAR));
		}
		// Calendar months are 0-based, so March (2) is queried as 3. The query matches that month
		// of every year, so tracks of other years are dropped.
		List<GPSTrack> list = DBHelper.getDbHelper(getContext()).getGPSTrackOnSpecificMonth(calendar.get(Calendar.MONTH) + 1);
		// Removing through the iterator avoids the ConcurrentModificationException that a remove
		// inside a for-each loop would throw.
		for (Iterator<GPSTrack> it = list.iterator(); it.hasNext();) {
			if (it.next().getTime().get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
				it.remove();
			}
		}
		// When no tracks remain, the placeholder replaces the list and the previous adapter is
		// left in place but not shown.
		if (list.size() == 0) {
			ll_noInfo.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}else {
			ll_noInfo.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			adapter = new GPSHistoryAdapter(getContext(),
					0, list);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iv_left) {
			// Calendar.add carries across years: January minus one month becomes December of the
			// previous year, so the year filter then uses the new year.
			calendar.add(Calendar.MONTH, -1);
			updateDate();
		} else if (v == iv_right) {
			calendar.add(Calendar.MONTH, 1);
			updateDate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows of any other view type ignore taps.
		if (adapter.getItemViewType(position) == GPSHistoryAdapter.DATA_TYPE_NORMAL) {
			Intent intent = new Intent(getContext(),
					GpsMapHistoryActivity.class);
			intent.putExtra("track", adapter.getItem(position));
			startActivity(intent);
		}
	}
}
