/*
 * Shows help as an expandable list of titles and texts taken from two string arrays, keeping at
 * most one group open. Expanding a group marks it checked in the adapter and collapses every other
 * group, and collapsing the open group clears the mark.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.zallelin.nologin.adapter.HelpAdapter;

public class HelpActivity extends BaseActivity {

	/**
	 * Group last expanded, or -1 before any group has been expanded.
	 */
	private int lastGroupPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		initView();
	}

	private void initView() {
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.el_problem);
		String[] arrayTitle = getResources().getStringArray(R.array.problrem_array);
		String[] arrayText = getResources().getStringArray(R.array.problrem_text_array);
		final HelpAdapter helpAdapter = new HelpAdapter(this, arrayTitle, arrayText);
		expandableListView.setAdapter(helpAdapter);
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				helpAdapter.setCheckItem(groupPosition);
				// Set before the loop collapses the other groups, so their collapse callbacks
				// don't match it and leave the new mark in place.
				lastGroupPostion = groupPosition;
				for (int i = 0; i < helpAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				if (groupPosition == lastGroupPostion) {
					helpAdapter.setCheckItem(-1);
				}
			}
		});

	}
}
