/*
 * Compound view with two wheel pickers for a step count: the first offers 100 to 10000 in steps of
 * 100, and the second shows one fixed label. The constructor only builds the lists and inflates
 * the layout. Adapters and listeners are attached when setStep runs, so setStep must come before
 * getStep. Value changes and finished scrolls restyle the visible items so the selected text
 * stands out.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class ActivityStepWheel extends LinearLayout implements OnWheelChangedListener, OnWheelScrollListener{

	private WheelView step1;
	private WheelView step2;
	private int current1;
	private int current2;
	private int current3;
	private int current4;
	private int current5;
	private Context context;
	private ArrayList<String> list;
	private ArrayList<String> list1;

	public ActivityStepWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		list = new ArrayList<String>();
		list1 = new ArrayList<String>();
		

		list1.add(getResources().getString(R.string.steps));
	
		// i runs from 1 to 100, giving "100", "200" up to "10000"; setStep and getStep rely on
		// these exact strings.
		for (int i = 1; i < 101; i++) {
			list.add((i * 100) + "");
		}


		View view = LayoutInflater.from(context).inflate(R.layout.layout_alarmstep_wheel, null);
		step1 = (WheelView) view.findViewById(R.id.wheelView_step1);
		step2 = (WheelView) view.findViewById(R.id.wheelView_step2);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		addView(view);

	}

	/**
	 * Rebuilt on every setStep call. The 24 and 14 passed here match the selected and plain text
	 * sizes that setTextviewSize applies.
	 */
	private void initView(Context context) {

		WheelAdapter adapter1 = new WheelAdapter(context, list,
				current1, 24, 14);
		WheelAdapter adapter2 = new WheelAdapter(context, list1,
				0, 24, 14);
		step1.setViewAdapter(adapter1);
		step1.setVisibleItems(7);
		step1.addChangingListener(this);	
		step1.addScrollingListener(this);
		step1.setCurrentItem(current1);
		

		step2.setViewAdapter(adapter2);
		step2.addChangingListener(this);	
		step2.addScrollingListener(this);
		step2.setVisibleItems(7);
		step2.setCurrentItem(0);
		
	}
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter wa = ((WheelAdapter) wheel.getViewAdapter());
		String currentText = (String) wa.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, wa);
	}

	/**
	 * Compares by text, not position: each view whose text equals the selected item gets size 24
	 * and the accent colour, and the rest get black at 14.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		ArrayList<View> listView = adapter.getTestViews();
		int size = listView.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) listView.get(i);
			String currentText = textvew.getText().toString();

			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.BLACK);
				textvew.setTextSize(14);
			}

		}

	}

	/**
	 * Looks up the index by exact string, so "500" gives 4. A value not in the list gives -1,
	 * which is passed on unchanged.
	 */
	public void setStep(String step) {
		current1 = list.indexOf(step);

		initView(context);
	}
	
	/**
	 * Integer.valueOf turns the item text back into a plain number string and throws
	 * NumberFormatException if the text is not numeric.
	 */
	public String getStep(){
		return Integer.valueOf(getItemText(step1))+"";
		
	}

	public String getItemText(WheelView wheel) {
		WheelAdapter wa = ((WheelAdapter) wheel.getViewAdapter());
		return (String) wa.getItemText(wheel.getCurrentItem());
	}
	
	
	

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		WheelAdapter wa = ((WheelAdapter) wheel.getViewAdapter());
		String currentText = (String) wa.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, wa);
	}




}
