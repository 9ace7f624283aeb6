/*
 * Banner image loader that treats each path as a drawable resource id and sets that drawable on
 * the view.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class MyImageLoad extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {

		// path must be an Integer; any other type throws ClassCastException.
		int drawable = (Integer) path;
		imageView.setImageDrawable(context.getResources().getDrawable(drawable));
	}

}
