/*
 * Feeds an expandable help list in which each title in arrayTitle is a group and the text at the
 * same index in arrayText is that group's only child. arrayText therefore needs at least as many
 * entries as arrayTitle. setCheckItem marks one group, whose title is drawn in a highlight color,
 * and redraws the list. Every other title is drawn grey, and children cannot be selected.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

public class HelpAdapter extends BaseExpandableListAdapter {

	private String[] arrayTitle;
	private String[] arrayText;

	private LayoutInflater inflater;

	/**
	 * -1 matches no group position, so nothing is highlighted until setCheckItem is called.
	 */
	private int checkedItem = -1;


	public HelpAdapter(Context context, String[] arrayTitle, String[] arrayText) {

		this.arrayText = arrayText;
		this.arrayTitle = arrayTitle;

		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getGroupCount() {
		return arrayTitle.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return arrayTitle[groupPosition];
	}

	public void setCheckItem(int postion) {
		checkedItem = postion;
		notifyDataSetChanged();
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {

		// each group has a single child holding the text of that group
		return arrayText[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Always 0 because each group has exactly one child. hasStableIds returns false, so the
		// list does not rely on these ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_helpparent, null);
			parentViewHolder = new ParentViewHolder();
			parentViewHolder.tv_parent = (TextView) convertView.findViewById(R.id.tv_item_helpparent);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}

		int textColor;

		// The color is set on every bind so that a recycled group view does not keep an earlier
		// highlight.
		if (groupPosition == checkedItem) {
			textColor = Color.parseColor("#FA5528");

		} else {
			textColor = Color.parseColor("#999999");
		}

		parentViewHolder.tv_parent.setTextColor(textColor);

		parentViewHolder.tv_parent.setText(arrayTitle[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_helpchild, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_item_helpchild);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// childPosition is ignored because the group index alone selects the text.
		childViewHolder.tv_child.setText(arrayText[groupPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	public class ParentViewHolder {
		public TextView tv_parent;
	}

	public class ChildViewHolder {
		public TextView tv_child;
	}
}
