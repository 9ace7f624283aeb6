/*
 * Renders a timeline of SportData records, each as a sleep, sitting or activity row showing its
 * time bucket and a type icon on its button. Sleep rows also show deep and light sleep durations.
 * From the second row on, the button label carries a period that DateUtil computes from this row's
 * and the previous row's time buckets, so labels depend on list order. On sleep rows a checkbox
 * shows or hides the second child of the row layout; other types remove that child and hide the
 * checkbox. updateData swaps in a new list and redraws.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;

import java.util.ArrayList;

public class HomeSportAdapter extends BaseAdapter {
	private ArrayList<SportData> sportData;
	private LayoutInflater inflater;
	private Context context;

	public HomeSportAdapter(Context context, ArrayList<SportData> sportData) {
		inflater = LayoutInflater.from(context);

		this.context = context;
		this.sportData = sportData;
	}

	@Override
	public int getCount() {
		return sportData.size();
	}

	@Override
	public SportData getItem(int position) {
		return sportData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(ArrayList<SportData> datas) {
		sportData = datas;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_home_sport, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.homeadapter_layout);
			holder.tv_deepSleep = (TextView) convertView.findViewById(R.id.textView_deepSleep);
			holder.tv_lightSleep = (TextView) convertView.findViewById(R.id.textView_lightSleep);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_home_item);
			holder.home_tag = (CheckBox) convertView.findViewById(R.id.checkBox_home_item);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_sport_time);
			holder.bt_type = (Button) convertView.findViewById(R.id.button_sport_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SportData st = sportData.get(position);
		holder.tv_time.setText(st.getTime_bucket());

		int type = st.getType();
		String time = "";
		// The first row has no predecessor, so its suffix stays empty and the label is just
		// "Sleep", "Sitting" or "Activity".
		if (position > 0) {
			time = getPeriodTime(position);
		}

		// The marker image appears only on the first row. INVISIBLE rather than GONE keeps its
		// space on other rows, so the rows stay aligned.
		if (position == 0) {
			holder.iv.setVisibility(View.VISIBLE);
		} else {
			holder.iv.setVisibility(View.INVISIBLE);
		}

		final ViewHolder holder1 = holder;
		// The listener is reattached on every bind. holder1 is a final copy so the inner class can
		// reach this row's layout.
		holder.home_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				View view = holder1.layout.getChildAt(1);
				if (isChecked) {

					view.setVisibility(View.VISIBLE);
				} else {

					view.setVisibility(View.INVISIBLE);
				}

			}
		});

		// This is the same child at index 1 that the checkbox toggles, so the layout must have at
		// least two children.
		View view = holder.layout.getChildAt(1);

		// Sleep detail starts hidden but keeps its space (INVISIBLE). Types 1 and 2 collapse it
		// with GONE.
		if (type == 0) {
			view.setVisibility(View.INVISIBLE);
			holder.bt_type.setText("Sleep" + time);
			holder.tv_deepSleep.setText("DeepSleep" + DateUtil.getSleepTime(st.getDeepSleep()));
			holder.tv_lightSleep.setText("LightSleep" + DateUtil.getSleepTime(st.getLightSleep()));
			holder.home_tag.setVisibility(View.VISIBLE);
			setLeftDrawable(R.drawable.home_sleep, holder.bt_type);
		} else if (type == 2) {
			view.setVisibility(View.GONE);
			holder.bt_type.setText("Sitting" + time);
			holder.home_tag.setVisibility(View.INVISIBLE);
			setLeftDrawable(R.drawable.home_sit, holder.bt_type);
		} else if (type == 1) {
			view.setVisibility(View.GONE);
			holder.bt_type.setText("Activity" + time);
			holder.home_tag.setVisibility(View.INVISIBLE);
			setLeftDrawable(R.drawable.home_run, holder.bt_type);
		}

		return convertView;
	}

	private void addView(View view, SportData st) {
	}

	/**
	 * 移除holder.layout中索引为1的子view
	 * 
	 * @param holder
	 */
	private void removeView(ViewHolder holder) {
		int count = holder.layout.getChildCount();
		if (count > 1) {
			holder.layout.removeViewAt(1);
		}
	}

	/**
	 * i must be at least 1. The current row's time bucket is passed first and the previous row's
	 * second.
	 */
	private String getPeriodTime(int i) {
		SportData st = sportData.get(i);
		SportData st2 = sportData.get(i - 1);

		return DateUtil.getPeroidTime(st.getTime_bucket(), st2.getTime_bucket());
	}

	private void setLeftDrawable(int id, Button bt) {
		Drawable drawable = context.getResources().getDrawable(id);
		// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		bt.setCompoundDrawables(drawable, null, null, null);
	}

	class ViewHolder {
		public TextView tv_time;
		public ImageView iv;
		public LinearLayout layout;
		public TextView tv_deepSleep;
		public TextView tv_lightSleep;
		public CheckBox home_tag;
		public Button bt_type;
	}
}
