/*
 * Shows a checkable list of weekday labels from a string array and tracks, in a map, which day
 * indexes 0 to 6 are checked. The constructor and setPostion set each of the seven entries to true
 * or false, depending on whether the index appears in the given list. getView wires each row's
 * checkbox to write its changes back into the map. getCheckItem reads the map back as an ascending
 * list of checked indexes.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] weekarray;
	/**
	 * Holds keys 0 to 6, each present from construction on, so getCheckItem and getView can unbox
	 * the value directly.
	 */
	private HashMap<Integer, Boolean> hashMap;
	
	public WeekendAdapter(Context context,ArrayList<Integer> postions)
	{
		inflater =LayoutInflater.from(context);
		weekarray=context.getResources().getStringArray(R.array.weekarray2);
		hashMap=new HashMap<Integer, Boolean>();
		for(int i=0;i<7;i++)
		{
			if (postions.contains(i))
			{
				hashMap.put(i, true);
			}
			else
			{
				hashMap.put(i, false);

			}
		}
	}
	@Override
	public int getCount() {
		return weekarray.length;
	}

	@Override
	public String getItem(int position) {
		return weekarray[position];
	}

	/**
	 * Replaces every entry, not just the listed ones. For example, passing [0, 6] checks indexes 0
	 * and 6, unchecks 1 to 5, and then redraws the list.
	 */
	public  void  setPostion(ArrayList<Integer> postion)
	{
		for(int i=0;i<7;i++)
		{
			if (postion.contains(i))
			{
				hashMap.put(i, true);
			}
			else
			{
				hashMap.put(i, false);
				
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder
	{
		public CheckBox checkBox;
		public TextView tv;
	}
	
	public ArrayList<Integer> getCheckItem()
	{
		ArrayList<Integer> lists=new ArrayList<Integer>();
		// Scans in index order, so the result is sorted ascending, for example [1, 3] when only
		// those two days are checked.
		for (int i = 0; i < 7; i++) {
			if (hashMap.get(i))
			{
				lists.add(i);
			}
		}
		return lists;
	}
	
	@Override
	public View getView(final int postion, View view, ViewGroup parent) {
		ViewHolder holder=null;
		if (view==null)
		{
			 holder=new ViewHolder();
			 view=inflater.inflate(R.layout.weekenditem, null);
			 holder.checkBox=(CheckBox) view.findViewById(R.id.checkBox_week_item);
			 holder.tv=(TextView) view.findViewById(R.id.tv_week_item);
			 view.setTag(holder);
		}else {
			 holder=(ViewHolder) view.getTag();
		}
		holder.tv.setText(weekarray[postion]);
		// The listener is replaced before setChecked. On a recycled row, setting the checkbox then
		// fires the listener for this position and writes back the value just read. The other
		// order would let the old listener write it into the previous row's entry.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hashMap.put(postion, isChecked);
			}
		});
		holder.checkBox.setChecked(hashMap.get(postion));
		return view;
	}

}
