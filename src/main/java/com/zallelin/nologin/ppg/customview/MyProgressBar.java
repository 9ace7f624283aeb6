/*
 * Builds a loading dialog with an animated image and a line of text. createDialog is the factory
 * to use, since only it inflates the layout and assigns tv, which setTitle writes to. The empty
 * onBackPressed swallows the back key, so the dialog closes only when code dismisses it.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.Locale;

public class MyProgressBar extends Dialog{

	private Context mContext;
	/**
	 * Holds the dialog made by the latest createDialog call; each call replaces it.
	 */
	private static MyProgressBar mProgressBar;
	private ImageView iv;
	private TextView tv;
	   
	public MyProgressBar(Context context) {
	   super(context);
	   mContext = context;
	}
	 
	@Override
	public void onBackPressed() {
	}
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	public MyProgressBar(Context context, int theme) {
	   super(context,theme);
	   mContext = context;
	}
	
	@Override
	public void onDetachedFromWindow() {
	   super.onDetachedFromWindow();
	}
	
	/**
	 * Pins the window to the top with a 0.4 vertical margin, then starts the frame animation,
	 * which needs the image's background to be an AnimationDrawable or the cast fails.
	 */
	public static MyProgressBar createDialog(Context context){
	       mProgressBar = new MyProgressBar(context, R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent);
	       mProgressBar.setContentView(R.layout.widget_myprogressbar);
	       mProgressBar.getWindow().getAttributes().gravity = Gravity.TOP;
	       mProgressBar.getWindow().getAttributes().verticalMargin = 0.4f;
	       mProgressBar.tv = (TextView) mProgressBar.findViewById(R.id.myProgressDialog_tv);
	       mProgressBar.iv = (ImageView) mProgressBar.findViewById(R.id.myProgressDialog_iv);
	       AnimationDrawable animationDrawable = (AnimationDrawable) mProgressBar.iv.getBackground();
	       animationDrawable.start();
	       
	       int screen_width = mProgressBar.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	       int screen_height = mProgressBar.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	       
	       WindowManager.LayoutParams layout = mProgressBar.getWindow().getAttributes();
	       Locale locale=context.getResources().getConfiguration().locale;
	       String language=locale.getLanguage();
	       // Width is 60% of the display; height is 35% for a language code ending in "en" and 30%
	       // otherwise, e.g. 1080x1920 gives 648 by 672 or 648 by 576.
	       if(language.endsWith("en")){
	    	   layout.width = (int) (screen_width * 0.6);
	    	   layout.height = (int) (screen_height * 0.35);
	       }else{
	    	   layout.width = (int) (screen_width * 0.6);
	    	   layout.height = (int) (screen_height * 0.3);
	       }
	       return mProgressBar;
	}
	
	
	@Override
	public void setTitle(CharSequence title) {
	   tv.setText(title);
	}
}
