/*
 * Displays a single drawable as a page, its resource id carried in the fragment's arguments under
 * "postion"; create it through newInstance, since onCreateView reads those arguments.
 */
package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class LoadingFrangment extends Fragment {
	public static LoadingFrangment newInstance(int drawableId){
		LoadingFrangment frangment=new LoadingFrangment();
		Bundle args=new Bundle();
		args.putInt("postion", drawableId);
		frangment.setArguments(args);
		return frangment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frangment_loading, container,false);
		// The layout's root view must be an ImageView for this cast.
		ImageView layout=(ImageView) view;
		int drawableId = getArguments().getInt("postion");
		// Only the two loading drawables are stretched to fill the view.
		if(drawableId==R.drawable.loading1 || drawableId==R.drawable.loading2){
			layout.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		layout.setImageResource(drawableId);
		return view;
	}
}
