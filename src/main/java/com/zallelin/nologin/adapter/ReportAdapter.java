/*
 * Lists HRV report rows, pairing titles from a string array resource with values from HRV_des. Row
 * 4 instead turns its code into an age-group text, and row 5 shows the hrv float.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

/**
 * Hrv详情
 * 
 */
public class ReportAdapter extends BaseAdapter {

	private String[] title;
	/**
	 * Indexed by row position, so it needs at least as many entries as the title array.
	 */
	private int[] HRV_des;
	private float hrv;

	private Context context;
	private LayoutInflater inflater;

	public ReportAdapter(Context context, int[] HRV_des, float hrv) {
		title = context.getResources().getStringArray(R.array.hrv_report_detail);

		inflater = LayoutInflater.from(context);

		this.HRV_des = HRV_des;
		this.hrv = hrv;

		this.context = context;

	}

	@Override
	public int getCount() {
		// The row count comes from the title resource, not from HRV_des.
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_report, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_report_item_title);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_report_item_data);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		if (position == 4) {

			// Codes 1 to 5 each select an age-group text. Any other code, including 0, falls back
			// to the first text, so a code of 7 shows the same as 1.
			switch (HRV_des[position]) {
			case 1:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Teen));

				break;
			case 2:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Youth));
				break;
			case 3:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Middle_aged));
				break;
			case 4:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Senior));
				break;
			case 5:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Elders));
				break;

			default:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Teen));
				break;
			}

		} else if (position == 5) {
			// String concatenation of a float always shows a decimal part: 40f shows "40.0" and
			// 42.5f shows "42.5".
			holder.tv_detail.setText("" + hrv);
		} else {

			holder.tv_detail.setText("" + HRV_des[position]);
		}

		holder.tv_name.setText(title[position]);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_name;
		public TextView tv_detail;

	}

}
