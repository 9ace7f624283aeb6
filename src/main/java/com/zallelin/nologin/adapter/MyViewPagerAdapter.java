package com.zallelin.nologin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallelin.nologin.HistoryActivity;

/**
 * The two pages of the history screen: page 0 is the activity chart (section 1), page 1 the
 * sleep chart (section 2), in the order of the radio buttons above the pager.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return HistoryActivity.PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
