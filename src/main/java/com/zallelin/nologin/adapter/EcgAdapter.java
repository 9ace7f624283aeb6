/*
 * Shows each ECG string as a row, split at its colons into a label button and a detail text.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;

public class EcgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> ecg;

	public EcgAdapter(Context context, ArrayList<String> ecg) {
		inflater = LayoutInflater.from(context);

		this.ecg = ecg;
	}

	@Override
	public int getCount() {
		return ecg.size();
	}

	@Override
	public Object getItem(int position) {
		return ecg.get(position);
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
			convertView = inflater.inflate(R.layout.ecg_item, null);
			holder.tv_name = (Button) convertView.findViewById(R.id.textView_ecg_name);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.textView_ecg_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Each string needs a colon followed by text, or split[1] is out of bounds. For example,
		// "HR:72" shows "HR:" and "72". In "a:b:c" only "b" reaches the detail and the "c" is
		// dropped.
		String[] split = ecg.get(position).split(":");
		holder.tv_name.setText(split[0] + ":");
		holder.tv_detail.setText(split[1]);

		return convertView;
	}

	class ViewHolder {
		public Button tv_name;
		public TextView tv_detail;

	}
}
