/*
 * Heart-rate and blood-pressure panel that starts and stops real-time measurement and mirrors the
 * state the device reports. Between onStart and onStop, receiver handles ACTION_DATA_AVAILABLE
 * broadcasts and switches the display through displayEnable or displayDisable based on the first
 * bytes. The button instead calls startRealHeart(true/false) on the parent fragment cast to
 * HomeActivity. runnable_twinkle blinks both values while isEnableRT is set, and setHr and setBp
 * write incoming readings. Hiding the fragment stops measurement and resets both values to "--".
 */
package com.zallelin.nologin.ppg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;

import java.util.TimerTask;

public class J1751Fragment extends Fragment implements View.OnClickListener{
	ImageView PPG_iv_BpHistory;
	RelativeLayout PPG_ll_ppg;
	Button PPG_btn_startRT;
	TextView PPG_tv_hrValue,PPG_tv_bpValue,PPG_TV_HrBpTitle;
	LinearLayout ll_bpBlock,ll_hrBlock;
	LinearLayout PPG_ll_hr_new;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The action is added once here, before onStart first registers receiver with this filter.
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Pairs with the registration in onStart, so each start is matched by exactly one
		// unregister.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Going hidden while measuring asks the parent to stop and resets the display. Then both
		// readings are blanked to "--" if the views have been looked up.
		if (hidden) {
			if (isEnableRT) {
				isEnableRT = false;
				((HomeActivity)getParentFragment()).startRealHeart();
				displayDisable();
			}
			if (!isEnableRT&&PPG_tv_hrValue!=null&&PPG_tv_bpValue!=null) {
				PPG_tv_hrValue.setText("--");
				PPG_tv_bpValue.setText("--");
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.layout_home_ppg, null);
		getViews(v);

		return v;
	}
	
	private void getViews(View view){
		PPG_iv_BpHistory=(ImageView) view.findViewById(R.id.home_ppg_iv_history);
		PPG_iv_BpHistory.setOnClickListener(this);
		PPG_ll_ppg = (RelativeLayout)view.findViewById(R.id.home_ppg_ll_ppg);
		PPG_ll_ppg.setOnClickListener(this);
		PPG_btn_startRT = (Button)view.findViewById(R.id.home_ppg_btn_startRT);
		PPG_btn_startRT.setOnClickListener(this);
		PPG_tv_hrValue = (TextView)view.findViewById(R.id.home_ppg_tv_hrValue);
		PPG_tv_bpValue = (TextView)view.findViewById(R.id.home_tv_bp);
		ll_bpBlock = (LinearLayout)view.findViewById(R.id.home_ppg_ll_bpBlock);
		ll_hrBlock = (LinearLayout)view.findViewById(R.id.home_ppg_ll_hrBlock);
		PPG_TV_HrBpTitle = (TextView)view.findViewById(R.id.home_ppg_tv_hrBpTitle);
		TextView tv_hrbp_text = (TextView)view.findViewById(R.id.home_ppg_tv_hrBpText);
		if(Common.userInfo.getDeviceType().equals("1770")){//1770 没有血压，特殊处理
            ((TextView)view.findViewById(R.id.home_ppg_tv_hrBpText)).setText(R.string.heartRate_str8);
            ((LinearLayout)view.findViewById(R.id.home_ppg_ll_bpBlock)).setVisibility(View.INVISIBLE);
            // Removes the start alignment of the heart-rate block and centres it horizontally,
            // because the blood-pressure block next to it is made invisible for "1770".
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)ll_hrBlock.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.home_ppg_ll_hrBlock);

        }

		// "1751" and "1770" get the heart-rate-only title and text. Every other type gets the
		// heart-rate and blood-pressure ones.
		if(Common.userInfo.getDeviceType().equals("1751") || Common.userInfo.getDeviceType().equals("1770")){
			PPG_TV_HrBpTitle.setText(getResources().getString(R.string.heartRate_str1));
			tv_hrbp_text.setText(R.string.heartRate_str8);
		}else {
			PPG_TV_HrBpTitle.setText(getResources().getString(R.string.heartRate_str5));
			tv_hrbp_text.setText(R.string.heartRate_str4);
		}

	}
	
	boolean isEnableRT = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_ppg_btn_startRT:
			// The button sends the requested state to startRealHeart, while receiver later updates
			// the display from what the device reports.
			if (!isEnableRT) {
				isEnableRT = true;
				PPG_btn_startRT.setText(getString(R.string.stop_real_heart));
				handler.post(runnable_twinkle);
				((HomeActivity)getParentFragment()).startRealHeart(true);
			}else {
				isEnableRT = false;
				PPG_btn_startRT.setText(getString(R.string.start_real_heart));
				handler.removeCallbacks(runnable_twinkle);
				PPG_tv_hrValue.setVisibility(View.VISIBLE);
				PPG_tv_bpValue.setVisibility(View.VISIBLE);
				((HomeActivity)getParentFragment()).startRealHeart(false);
			}
			break;

		case R.id.home_ppg_iv_history:
			Intent intent_history = new Intent(getContext(), BPHistoryActivity.class);

			startActivity(intent_history);
			break;
		case R.id.home_ppg_ll_ppg:
			Intent intent_ppg = new Intent(getContext(), PPG2Activity.class);
			startActivity(intent_ppg);
			break;
		default:
			break;
		}
	
}
	/**
	 * Empty until onCreate adds the data-available action.
	 */
	IntentFilter filter = new IntentFilter( );
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
				byte[] values = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// 32: real-time heart rate state, 85: communication error
				if (values[0] == 32) {
					// Byte 1 of a type-32 message: 0x01 switches the display to measuring and 0x00
					// to stopped. Any other value leaves it unchanged.
					if (values[1] == 0x01) {
						displayEnable();
					} else if (values[1] == 0x00) {
						displayDisable();
					}
				} else if (values[0] == 85) {
					displayDisable();
				}
			}
		}

	};
/**
 * Shared by receiver and setBp. The flag is set before posting so that runnable_twinkle's first
 * check passes and the loop keeps going.
 */
private void displayEnable() {
		isEnableRT = true;
		PPG_btn_startRT.setText(getString(R.string.stop_real_heart));
		handler.post(runnable_twinkle);
	}
	/**
	 * Both values are forced visible because the blink may stop in its hidden phase.
	 */
	private void displayDisable() {
		isEnableRT = false;
		PPG_btn_startRT.setText(getString(R.string.start_real_heart));
		handler.removeCallbacks(runnable_twinkle);
		PPG_tv_hrValue.setVisibility(View.VISIBLE);
		PPG_tv_bpValue.setVisibility(View.VISIBLE);
	}
	boolean isTwinkleShowed = false;
android.os.Handler handler = new android.os.Handler();
Runnable runnable_twinkle = new TimerTask() {
	
	@Override
	public void run() {
		// Same 2000 ms shown and 750 ms hidden cycle as J1632Fragment, applied to both values at
		// once.
		if (isEnableRT) {
			if (isTwinkleShowed) {
				PPG_tv_hrValue.setVisibility(View.INVISIBLE);
				PPG_tv_bpValue.setVisibility(View.INVISIBLE);
				handler.postDelayed(this, 750);
			}else {
				PPG_tv_hrValue.setVisibility(View.VISIBLE);
				PPG_tv_bpValue.setVisibility(View.VISIBLE);
				handler.postDelayed(this, 2000);
			}
			isTwinkleShowed = !isTwinkleShowed;
		}
		
	}
}; 
	public void setHr(int p){
		PPG_tv_hrValue.setText(p+"");
	}
	/**
	 * An incoming reading means measurement is running, so the display is switched on if it was
	 * off. A zero in either number counts as no reading and keeps the old text: setBp(120, 0)
	 * changes only the state, while setBp(120, 80) shows "120/80".
	 */
	public void setBp(int high,int low){
			if (!isEnableRT) {
				displayEnable();
			}
			if (high!=0&&low!=0) {
				PPG_tv_bpValue.setText(""+high+"/"+low);
			}
		
	}

}
