/*
 * Binds a list of Clock entries to alarm rows that show the time, weekday text, a type icon and an
 * on/off switch. Toggling a switch sends the change to the connected device and also writes it to
 * the local database. Callers can replace the whole list with updateClock or patch one entry with
 * update, and both redraw the list. getView records the on/off state of each row it binds in the
 * map returned by getSelected, so the map covers only rows that have been drawn.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Clock> clocks;
	private Context context;
	private String[] weeks;
	/**
	 * Maps row position to on/off state. It is filled in getView as rows are bound and is not
	 * cleared when the list is replaced.
	 */
	private HashMap<Integer, Boolean> hashMap;
	private WeekDao weekDao;

	public ClockAdapter(Context context, ArrayList<Clock> clocks) {
		inflater = LayoutInflater.from(context);

		this.context = context;
		this.clocks = clocks;

		// Weekday names used by Tools.getWeekText to turn each clock's day value into row text.
		weeks = context.getResources().getStringArray(R.array.weekarray2);

		hashMap = new HashMap<>();

		weekDao = new WeekDao(context);

	}

	@Override
	public int getCount() {
		return clocks.size();
	}

	/**
	 * Copies day, flag and time into the existing entry at index clock2.getId(), so the id must
	 * equal that entry's list position. For example, id 2 overwrites clocks.get(2). The stored
	 * type is left unchanged.
	 */
	public void update(Clock clock2) {
		int position = clock2.getId();

		Clock clock = clocks.get(position);

		clock.setDay(clock2.getDay());

		clock.setFlag(clock2.getFlag());

		clock.setTime(clock2.getTime());

		notifyDataSetChanged();
	}

	@Override
	public Clock getItem(int position) {
		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<Integer, Boolean> getSelected() {
		return hashMap;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to it show up at the
	 * next redraw.
	 */
	public void updateClock(ArrayList<Clock> clocks2) {
		this.clocks = clocks2;
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_clock, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_clockitem_time);

			holder.tv_week = (TextView) convertView.findViewById(R.id.textView_clockitem_week);
			holder.switchView = (ShSwitchView) convertView.findViewById(R.id.shSwitchView_clock_item);
			holder.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final Clock clock = clocks.get(position);
		holder.tv_time.setText(clock.getTime());
		int type = clock.getType();
		// Types 0 and 1 share the alarm icon and type 2 uses the medicine icon. Type 3 uses the
		// water icon, centred horizontally with a 6dp top margin converted to pixels.
		if (type == 1 || type == 0) {
			holder.iv_alarm.setImageResource(R.drawable.alarm_clock_pressed);
		} else if (type == 2) {
			holder.iv_alarm.setImageResource(R.drawable.alarm_med_pressed);
		} else if (type == 3) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, ScreenUtils.dip2px(context, 6.0F), 0, 0);
			holder.iv_alarm.setLayoutParams(layoutParams);

			holder.iv_alarm.setImageResource(R.drawable.alarm_water_pressed);
		}
		holder.tv_week.setText(Tools.getWeekText(clock.getDay(), weeks));

		// The listener is replaced on every bind because row views are recycled. Each listener
		// captures this row's position and clock.
		holder.switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(final boolean isOn) {
				// The packet is sent only while the device is connected, and on a new thread
				// rather than the UI thread. The local flag and database update below happen
				// either way.
				if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
					new Thread() {
						public void run() {
							// A type of 0 is promoted to 1 before the packet is built, so the
							// entry's type changes in memory the first time it is sent.
							if (clock.getType() == 0) {
								clock.setType(1);
							}

							HomeActivity.mDevice.sendData(SendData.clockData(clock, isOn));

						};
					}.start();
				}

				if (isOn) {
					clocks.get(position).setFlag(1);
				} else {
					clocks.get(position).setFlag(0);
				}
				// update db
				weekDao.updateClock(clocks.get(position));

			}
		});

		// A flag of 0 means off; any other value means on.
		if (clock.getFlag() == 0) {
			hashMap.put(position, false);
			holder.switchView.setOn(false);
		} else {
			hashMap.put(position, true);
			holder.switchView.setOn(true);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView tv_time;
		public TextView tv_week;
		public ShSwitchView switchView;
		public ImageView iv_alarm;
	}

}
