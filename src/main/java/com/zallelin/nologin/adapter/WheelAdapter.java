package com.zallelin.nologin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Strings on a wheel, one TextView per item. Each item's TextView is made once, on its first
 * request, and handed out again after that; getTestViews() lists all made so far, so callers can
 * restyle them. The item at currentItem starts at maxTextSize in orange, the others at
 * minTextSize in black (sizes in sp).
 */
public class WheelAdapter implements WheelViewAdapter {

	private static final int COLOR_SELECTED = Color.parseColor("#fa5528");

	private final Context context;
	private final ArrayList<String> list;
	private final int currentItem;
	private final int maxTextSize;
	private final int minTextSize;
	private final SparseArray<TextView> views = new SparseArray<TextView>();
	private final ArrayList<View> testViews = new ArrayList<View>();

	public WheelAdapter(Context context, ArrayList<String> list, int currentItem, int maxTextSize,
			int minTextSize) {
		this.context = context;
		this.list = list;
		this.currentItem = currentItem;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	public CharSequence getItemText(int index) {
		return list.get(index);
	}

	public ArrayList<View> getTestViews() {
		return testViews;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = views.get(index);
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setText(list.get(index));
			if (index == currentItem) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
				view.setTextColor(COLOR_SELECTED);
			} else {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
				view.setTextColor(Color.BLACK);
			}
			views.put(index, view);
			testViews.add(view);
		}
		return view;
	}

	/** No view above the first and below the last item. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/** The list is fixed once given, so there is no change to report. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
