/*
 * Stand-in for the youth Banner library (1.4 API), written for this project: the loader that
 * puts one banner item (path) into its ImageView. adapter/MyImageLoad extends it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
