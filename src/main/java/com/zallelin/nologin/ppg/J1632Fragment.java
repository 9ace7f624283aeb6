/*
 * Heart-rate panel that toggles real-time measurement and blinks the value while it runs. onClick
 * flips isEnableRT, swaps the button label, starts or stops runnable_twinkle on handler, and calls
 * startRealHeart on the parent fragment cast to HomeActivity. onStop makes the same call if
 * measurement is still on. runnable_twinkle reposts itself, alternating the value's visibility,
 * until it sees isEnableRT false.
 */
package com.zallelin.nologin.ppg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.HeartPlusHistoryActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;

import java.util.TimerTask;

public class J1632Fragment extends Fragment implements View.OnClickListener{
	ImageView withoutPPG_iv_history;
	TextView withoutPPG_tv_hrValue;
	Button withoutPPG_btn_startRT;
	
	LinearLayout ll_hr_new_withoutPPG;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.layout_home_without_ppg, null);
		getViews(v);

		return v;
	}
	
	private void getViews(View view){
		withoutPPG_btn_startRT = (Button)view.findViewById(R.id.home_withoutPPG_btn_startRT);
		withoutPPG_btn_startRT.setOnClickListener(this);
		withoutPPG_tv_hrValue = (TextView)view.findViewById(R.id.home_withoutPPG_tv_hrValue);
		withoutPPG_iv_history = (ImageView) view.findViewById(R.id.home_withoutPPG_iv_history);
		withoutPPG_iv_history.setOnClickListener(this);
	}
	
	boolean isEnableRT = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_withoutPPG_btn_startRT:
			// Both branches end with the same startRealHeart() call, so the on/off state here is
			// kept only in isEnableRT.
			isEnableRT = !isEnableRT;
			if (isEnableRT) {
				withoutPPG_btn_startRT.setText(getString(R.string.stop_real_heart));
				handler.post(runnable_twinkle);
			}else {
				withoutPPG_btn_startRT.setText(getString(R.string.start_real_heart));
				// Removing pending posts ends the blink loop. The value is forced visible because
				// the loop may have stopped in its hidden phase.
				handler.removeCallbacks(runnable_twinkle);
				withoutPPG_tv_hrValue.setVisibility(View.VISIBLE);
			}
			((HomeActivity)getParentFragment()).startRealHeart();
			break;

		case R.id.home_withoutPPG_iv_history:
			Intent intent_history = new Intent(getActivity(), HeartPlusHistoryActivity.class);
			
			startActivity(intent_history);
			break;
		
		default:
			break;
		}
		
	}
	boolean isTwinkleShowed = false;
android.os.Handler handler = new android.os.Handler();
/**
 * A TimerTask used only as a Runnable: it is posted to handler, not scheduled on a Timer.
 */
Runnable runnable_twinkle = new TimerTask() {
	
	@Override
	public void run() {
		if (isEnableRT) {
			// One step per run. The value is shown for 2000 ms, then hidden for 750 ms. On a fresh
			// start isTwinkleShowed is false, so the first run shows the value. After a stop it
			// may be left true, so a restart can begin hidden.
			if (isTwinkleShowed) {
				withoutPPG_tv_hrValue.setVisibility(View.INVISIBLE);
				handler.postDelayed(this, 750);
			}else {
				withoutPPG_tv_hrValue.setVisibility(View.VISIBLE);
				handler.postDelayed(this, 2000);
			}
			isTwinkleShowed = !isTwinkleShowed;
		}
		
	}
}; 

	public void setHr(int p){
		// Appending to an empty string gives the decimal text, e.g. 72 becomes "72".
		withoutPPG_tv_hrValue.setText(p+"");
	}

    @Override
    public void onPause() {
        super.onPause();

    }

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen while measuring clears the flag and calls startRealHeart once more.
		// The blink loop then ends on its next run, since it no longer reposts.
		if (isEnableRT) {
			isEnableRT = false;
			((HomeActivity)getParentFragment()).startRealHeart();
		}
	}
}
