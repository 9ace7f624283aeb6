package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The heart-rate time buckets of one day, one row each, with at most one selected row. Each
 * item is "date" + "n" + "HH:mm:ss" as HeartFragment builds it; getTime gives the part after
 * the "n", the key of that bucket.
 */
public class HeartHistoryAdapter extends BaseAdapter {

	private static final int SELECTED_COLOR = Color.parseColor("#33FA5528");

	private final Context context;
	private final ArrayList<String> datas = new ArrayList<String>();
	/** -1 while no row is selected. */
	private int seleted = -1;

	public HeartHistoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the rows and clears the selection.
	 */
	public void updateData(ArrayList<String> list) {
		datas.clear();
		datas.addAll(list);
		seleted = -1;
		notifyDataSetChanged();
	}

	public void clear() {
		datas.clear();
		seleted = -1;
		notifyDataSetChanged();
	}

	public void selected(int position) {
		seleted = position;
		notifyDataSetChanged();
	}

	public int getSeleted() {
		return seleted;
	}

	/**
	 * The time of the row, e.g. "12:30:00" for "2024-05-01n12:30:00"; null for a position outside
	 * the list (such as -1 when nothing is selected).
	 */
	public String getTime(int position) {
		if (position < 0 || position >= datas.size()) {
			return null;
		}
		String item = datas.get(position);
		return item.substring(item.lastIndexOf('n') + 1);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		textView.setText(getTime(position));
		textView.setBackgroundColor(position == seleted ? SELECTED_COLOR : Color.TRANSPARENT);
		return textView;
	}
}
