/*
 * Home page of the GPS feature: it sums today's recorded tracks from DBHelper into steps,
 * calories, speed, heart rate and a distance circle, and offers a start button. displayData
 * refreshes these views on onStart and each time the fragment is shown again. The start button
 * opens the system location settings when both the GPS and network location providers are off,
 * opens GpsMapActivity when HomeActivity.mDevice is connected, and otherwise shows a toast.
 */
package com.zallelin.nologin.gpstrack;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.customview.GpsCircleImageView;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Calendar;
import java.util.List;

public class GpsStartPageFragment extends Fragment implements View.OnClickListener{
	TextView tv_steps;
	TextView tv_calories;
	TextView tv_speed;
	TextView tv_hr;
	Button btn_start;
	LinearLayout ll_hr;
	/**
	 * Created in onCreateView, so displayData, which reads the unit mode from it, must not run
	 * before the view exists.
	 */
	SharePrefenceUtils spUtils = null;
	GpsCircleImageView v_circle = null;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hidden fragments are not restarted, so coming back into view re-reads today's data here
		// instead of in onStart.
		if(!hidden){
			displayData();
		}
	}
	
	private void displayData(){
		// With no tracks today the loop is skipped and every value shows as zero.
		List<GPSTrack> today_tracks = DBHelper.getDbHelper(getContext()).getGPSTrackOnSpecificByDay(Calendar.getInstance());

		int calores = 0;
		int step = 0;
		int distance = 0;
		int hr = 0;
		int speed = 0;
		for(int i = 0 ;i <today_tracks.size();i++){
			calores = calores +today_tracks.get(i).getCalories();
			step = step +today_tracks.get(i).getStep();
			distance = distance + today_tracks.get(i).getDistance();
			// Heart rate and speed are averaged by dividing each track's value by the track count
			// before adding, with integer truncation; e.g. heart rates 75 and 80 give 37 + 40 =
			// 77.
			hr = hr + today_tracks.get(i).getHr()/today_tracks.size();
			speed = speed + today_tracks.get(i).getSpeed()/today_tracks.size();
		}
		tv_hr.setText(hr+"");
		
		tv_calories.setText(String.format("%.2f", calores/100f));
		tv_steps.setText(step+"");
		
		// Same reciprocal display as the history screen: an average stored speed of 1000 becomes
		// 10.0 and shows as round(60 / 10) = "6"; zero is shown directly so it is never divided
		// by.
		if(speed == 0){
			tv_speed.setText(0+"");
		}else{
			float temp_speed = speed/100f;
			tv_speed.setText(Math.round(1.00f / temp_speed * 60)+"");
		}
		
		int distanceMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
		if(distanceMode == 0){
			v_circle.setDistanceModeKM(true);
		}else{
			v_circle.setDistanceModeKM(false);
		}
		// The raw summed distance in hundredths goes to the circle view, which is told the unit
		// mode just above.
		v_circle.setDistance(distance);
		v_circle.invalidate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.layout_gps_startpage, container,false);
		getViews(v);
		spUtils = new SharePrefenceUtils(getContext(),SharePrefenceUtils.SP_NAME);
		return v;
	}

	private void getViews(View view) {
		ll_hr = (LinearLayout) view.findViewById(R.id.gpsStartPage_ll_hr);
		if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")
				||Common.userInfo.getDeviceType().equals("1751") ){
			ll_hr.setVisibility(View.GONE);
		}
		v_circle = (GpsCircleImageView) view.findViewById(R.id.GpsStartPage_v_circle);
		btn_start = (Button) view.findViewById(R.id.gps_btn_start);
		btn_start.setOnClickListener(this);
		tv_steps = (TextView) view.findViewById(R.id.gps_tv_steps);
		tv_steps.setTypeface(Common.typeface_number);
		tv_calories = (TextView) view.findViewById(R.id.gps_tv_calories);
		tv_calories.setTypeface(Common.typeface_number);
		tv_speed = (TextView) view.findViewById(R.id.gps_tv_speed);
		tv_speed.setTypeface(Common.typeface_number);
		tv_hr = (TextView) view.findViewById(R.id.gps_tv_hr);
		tv_hr.setTypeface(Common.typeface_number);
	}

	@Override
	public void onStart() {
		super.onStart();
		displayData();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_start){
			// Location services are checked before the device connection, so with both off the
			// user is sent to settings even when a device is connected.
			if(!isOPen(getContext())){
				Toast.makeText(getContext(),R.string.gps_str24 , Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				startActivityForResult(intent, 0);  
			}else if (null != HomeActivity.mDevice && HomeActivity.mDevice.isConnected()) {
				Intent intent = new Intent(getContext(),GpsMapActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getContext(), getContext().getString(R.string.gps_str23), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	 public final static boolean isOPen(final Context context) {  
	        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
	        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）  
	        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);  
	        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）  
	        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);  
	        // Either provider being enabled is enough; GPS alone is not required.
	        if (gps || network) {  
	            return true;  
	        }  
	        return false;  
	    }  

}
