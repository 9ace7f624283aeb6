/*
 * Pages through fragments that LoadingFrangment.newInstance builds, one for each entry of res.
 */
package com.zallelin.nologin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallelin.nologin.fragment.LoadingFrangment;

public class LoadingAdapter extends FragmentPagerAdapter {
	/**
	 * This count is given separately from res and must not exceed res.length, or getItem indexes
	 * past the end.
	 */
	private int count;
	private int[] res;

	public LoadingAdapter(FragmentManager fm, int count, int[] res) {
		super(fm);
		this.count = count;
		this.res = res;

	}

	@Override
	public Fragment getItem(int position) {
		return LoadingFrangment.newInstance(res[position]);
	}

	@Override
	public int getCount() {
		return count;
	}

}
