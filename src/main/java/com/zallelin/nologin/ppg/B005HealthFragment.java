/*
 * Fragment that inflates the B005 PPG home layout and turns two of its views into navigation
 * buttons. onCreateView inflates the layout and calls getViews, which looks up the history image
 * and the ECG row and registers this fragment as the click listener of both. onClick then opens
 * BPHistoryActivity or PPG2Activity depending on which view was tapped.
 */
package com.zallelin.nologin.ppg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallelin.nologin.R;

public class B005HealthFragment extends Fragment implements View.OnClickListener{
	RelativeLayout home_ppg_b005_ll_ecg;
	ImageView home_b005_iv_BpHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}


	private void getViews(View view){
		home_ppg_b005_ll_ecg = (RelativeLayout) view.findViewById(R.id.home_ppg_b005_ll_ecg);
		home_ppg_b005_ll_ecg.setOnClickListener(this);
		home_b005_iv_BpHistory=(ImageView) view.findViewById(R.id.home_PPG_b005_iv_history);
		home_b005_iv_BpHistory.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Passing null as the parent means the layout root's layout params are not resolved
		// against container.
		View v=inflater.inflate(R.layout.layout_home_ppg_b005, null);
		getViews(v);

		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.home_PPG_b005_iv_history:
				Intent intent_history = new Intent(getActivity(), BPHistoryActivity.class);

				startActivity(intent_history);
				break;
			case R.id.home_ppg_b005_ll_ecg:
				Intent intent_b005_ecg = new Intent(getContext(), PPG2Activity.class);
				startActivity(intent_b005_ecg);
				break;
		default:
			break;
		}
	}
}
