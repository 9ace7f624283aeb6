/*
 * Shows one recorded GPS track, passed in the intent as "track", on either an AMap or a Google map
 * chosen by Common.isGoogle, together with the track's totals. onCreate binds the views and fills
 * the date first; on the AMap path it creates the MapView, locks its gestures and draws at once,
 * while on the Google path it adds a SupportMapFragment and draws only when onMapReady hands over
 * the map. Both drawing methods load the track's detail records from DBHelper by track id, draw
 * polylines and start/end markers, and write the totals into the text views. MapView lifecycle
 * calls are forwarded only on the AMap path, the only path where mMapView is set.
 */
package com.zallelin.nologin.gpstrack;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GpsMapHistoryActivity extends BaseActivity implements View.OnClickListener,OnMapReadyCallback,GoogleMap.OnMyLocationChangeListener{

	/**
	 * Set only on the AMap path; on the Google path it stays null, so every use below is guarded
	 * by Common.isGoogle.
	 */
	MapView mMapView = null;
	AMap aMap = null;
	ImageView iv_back;
	TextView tv_date;
	TextView tv_distance;
	TextView tv_step;
	TextView tv_calories;
	TextView tv_speed;
	TextView tv_hr;
	RelativeLayout rl_hr;
	FrameLayout fl_googleMap;

	LatLng start_point;
	LatLng ending_point;
	/**
	 * Read from the intent before getViews runs, because getViews already formats its date; a
	 * missing extra would fail there.
	 */
	GPSTrack track = null;
	UiSettings uiSettings;

	com.google.android.gms.maps.model.LatLng google_start_point;
	com.google.android.gms.maps.model.LatLng google_ending_point;

	TextView tv_distanceUnit;
	/**
	 * Null until onMapReady, so displayGoogleMap can only run from that callback.
	 */
	GoogleMap mGoogleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_map_history);
		track = (GPSTrack) getIntent().getSerializableExtra("track");
		getViews();
		
		if(!Common.isGoogle){
			mMapView = (MapView) findViewById(R.id.gpsMapHistory_mapView);
			mMapView.setVisibility(View.VISIBLE);
			// The MapView must receive onCreate before initAmap asks it for its map.
			mMapView.onCreate(savedInstanceState);// 此方法必须重写
			initAmap();
			displayAmap();
		}else{
			SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			FragmentTransaction tf = getSupportFragmentManager().beginTransaction();
			// The fragment goes into the FrameLayout container; getMapAsync then calls onMapReady
			// later, which does the drawing.
			tf.add(R.id.gpsMapHistory_fl_googleMap,mapFragment);  
			tf.commit();  
			mapFragment.getMapAsync(this);
		}
		
	}

	/**
	 * Reuses aMap if already set, then turns off tilt, rotate, zoom controls, scroll and zoom
	 * gestures, so the map stays fixed where displayAmap puts the camera.
	 */
	private void initAmap() {
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		uiSettings = aMap.getUiSettings();
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);
	}
	
	private void initGoogleMap(){
		
	}

	private void getViews() {
		tv_distanceUnit = (TextView) findViewById(R.id.gpsMapHistory_tv_distanceUnit);
        rl_hr = (RelativeLayout)findViewById(R.id.gpsMapHistory_rl_hr);
        // The heart-rate row is hidden when the device type, lowercased, is "b005", or is exactly
        // "1751"; Common.userInfo must already be set.
        if(Common.userInfo.getDeviceType().toLowerCase().equals("b005") 
        		||Common.userInfo.getDeviceType().equals("1751")){
        	rl_hr.setVisibility(View.GONE);
        }
		iv_back = (ImageView) findViewById(R.id.gpsMapHistory_iv_back);
		iv_back.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.gpsMapHistory_tv_date);
		tv_date.setTypeface(Common.typeface_number);
		// Calendar.MONTH counts from zero, hence the +1: a track on 5 March 2021 shows as
		// "2021.3.5", with no zero padding.
		tv_date.setText(track.getTime().get(Calendar.YEAR) + "."
				+ (track.getTime().get(Calendar.MONTH) + 1) + "."
				+ track.getTime().get(Calendar.DATE));
		tv_distance = (TextView) findViewById(R.id.gpsMapHistory_tv_distance);
		tv_distance.setTypeface(Common.typeface_number);
		tv_step = (TextView) findViewById(R.id.gpsMapHistory_tv_step);
		tv_step.setTypeface(Common.typeface_number);
		tv_calories = (TextView) findViewById(R.id.gpsMapHistory_tv_calories);
		tv_calories.setTypeface(Common.typeface_number);
		tv_speed = (TextView) findViewById(R.id.gpsMapHistory_tv_speed);
		tv_speed.setTypeface(Common.typeface_number);
		tv_hr = (TextView) findViewById(R.id.gpsMapHistory_tv_hr);
		tv_hr.setTypeface(Common.typeface_number);
		
		fl_googleMap = (FrameLayout) findViewById(R.id.gpsMapHistory_fl_googleMap);
		
	}

	private void displayAmap() {
		List<GPSTrackDetail> list = DBHelper.getDbHelper(this)
				.getGPSTrackDetailById(track.getId());
		// With no detail records nothing is drawn and the totals keep their layout text.
		if (list.size() != 0) {
			List<LatLng> list_lng = new ArrayList<LatLng>(500);
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					start_point = new LatLng(list.get(i).getLatitude(), list
							.get(i).getLongitude());
				}
				// The last record ends the track, a segment start too (resumed, then ended).
				if (i == list.size() - 1) {
					ending_point = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
				}
				
				GPSTrackDetail detail = list.get(i);
				// A record with isStart 1 closes the points gathered so far into a red polyline
				// and begins a new one. Example: isStart flags 1,0,0,1,0 give two segments,
				// records 0 to 2 and records 3 to 4.
				if(detail.getIsStart() == 1){
					if(list_lng.size() != 0){
						aMap.addPolyline(new PolylineOptions()
						.addAll(list_lng).width(10)
						.color(Color.argb(255, 255, 1, 1)));
						list_lng.clear();
					}
					
					list_lng.add(new LatLng(detail.getLatitude(), detail.getLongitude()));
				}else{
					list_lng.add(new LatLng(detail.getLatitude(), detail.getLongitude()));
					
					// The last segment is drawn here only when the final record is not itself a
					// segment start.
					if(i == list.size()-1){
						aMap.addPolyline(new PolylineOptions().addAll(list_lng).width(10).color(Color.argb(255, 255, 1, 1)));
					}
					
				}
			
			}

			// list_lng now holds only the last segment, so the camera centres on that segment's
			// first point, not on the track's first record.
			aMap.moveCamera(CameraUpdateFactory.newLatLng(list_lng.get(0)));
			
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			
			// Draws whatever list_lng holds after the loop: the last segment, or just the final
			// point when that record had isStart 1.
			aMap.addPolyline(new PolylineOptions().addAll(list_lng).width(10).color(Color.argb(255, 255, 1, 1)));

			// Calories are stored in hundredths and shown rounded to whole units; e.g. 123456
			// gives "1235", whose four characters shrink the text to 22sp.
			String text_cal = String.format("%.0f", track.getCalories() / 100f);
			if (text_cal.length() >= 4) {
				tv_calories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			tv_calories.setText(text_cal);

			String text_step = track.getStep() + "";
			// Steps shrink only past four characters, e.g. 12345.
			if (text_step.length() > 4) {
				tv_step.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			tv_step.setText(text_step);
			
			SharePrefenceUtils spUtil = new SharePrefenceUtils(this,SharePrefenceUtils.SP_NAME);
			// Mode 0 keeps the layout's distance unit; any other value switches the label to
			// miles.
			int distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");
			
			// Distance is stored in hundredths of a kilometre; e.g. 500 gives 5.00, or in mile
			// mode 5 × 0.6213 = 3.1065, shown as "3.11".
			float temp_distance = track.getDistance() / 100f;
			if (distanceMode == 0) {
				tv_distance.setText(String.format("%.2f", temp_distance));
			} else {
				float temp_mile = temp_distance * 0.6213f;
				tv_distanceUnit.setText(R.string.history_mile);
				tv_distance.setText(String
						.format("%.2f", temp_mile));
			}

			tv_hr.setText(track.getHr() + "");

			// A zero speed is shown as "0" instead of being divided by.
			if (track.getSpeed() == 0) {
				tv_speed.setText("0");
			} else {
				float temp_speed = track.getSpeed() / 100f;
				// Shows the reciprocal of speed times 60, rounded; e.g. a stored speed of 1000
				// gives 10.0, and 60 / 10 shows "6".
				tv_speed.setText(Math.round(1.00f / temp_speed * 60)+"");
			}

			// 获取定位图标
			android.graphics.Bitmap startRes = BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_nav_start);
			MarkerOptions start_markerOption = new MarkerOptions();
			start_markerOption.position(start_point);// 设置经纬值
			start_markerOption.title("起点").snippet("西安市：34.341568, 108.940174");
			// Markers are draggable, but scroll and zoom gestures were turned off in initAmap.
			start_markerOption.draggable(true);// 设置Marker可拖动
			start_markerOption.icon(BitmapDescriptorFactory
					.fromBitmap(startRes));
			start_markerOption.setFlat(true);// 设置Marker是否为平贴地图效果
			aMap.addMarker(start_markerOption);

			// 获取定位图标
			android.graphics.Bitmap endRes = BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_nav_end);
			MarkerOptions end_markerOption = new MarkerOptions();
			end_markerOption.position(ending_point);// 设置经纬值
			end_markerOption.title("西安市").snippet("西安市：34.341568, 108.940174");
			end_markerOption.draggable(true);// 设置Marker可拖动
			end_markerOption.icon(BitmapDescriptorFactory.fromBitmap(endRes));
			end_markerOption.setFlat(true);// 设置Marker是否为平贴地图效果
			aMap.addMarker(end_markerOption);

			
		}

	}
	
	/**
	 * Google branch: all records go into one polyline, and isStart does not split it. The start
	 * marker goes on the first record and the end marker on the last. The totals are shown as raw value / 100 with two decimals: no unit mode, no pace
	 * conversion.
	 */
	private void displayGoogleMap(){
		List<GPSTrackDetail> list = DBHelper.getDbHelper(this)
				.getGPSTrackDetailById(track.getId());
		if (list.size() != 0) {
			List<com.google.android.gms.maps.model.LatLng> list_lng = new ArrayList<com.google.android.gms.maps.model.LatLng>(500);
			for (int i = 0; i < list.size(); i++) {
			
				GPSTrackDetail detail = list.get(i);
				if(i == 0){
					google_start_point = new com.google.android.gms.maps.model.LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
				}
				
				if(i == list.size()-1){
					google_ending_point = new com.google.android.gms.maps.model.LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
				}
				
				list_lng.add(new com.google.android.gms.maps.model.LatLng(detail.getLatitude(), detail.getLongitude()));
					
			}
			
			// Unlike the AMap path, the line is 3 wide instead of 10, and the camera below
			// animates to zoom 16 rather than jumping to 17.
			mGoogleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().addAll(list_lng).width(3).color(Color.RED));
			
			CameraPosition cameraPosition = new CameraPosition.Builder().target(list_lng.get(0))  
	                .zoom(16).build();  
	        CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition);
			mGoogleMap.animateCamera(cameraUpdate);

			// addMarker returns the Marker, so each icon is set after the marker is on the map
			// rather than through the options.
			mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(google_start_point).draggable(true)).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_nav_start)));
			mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(google_ending_point).draggable(true)).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_nav_end)));
			
			tv_calories.setText(String.format("%.2f", track.getCalories() / 100f));
			tv_step.setText(track.getStep() + "");
			tv_distance.setText(String.format("%.2f", track.getDistance() / 100f));
			tv_hr.setText(track.getHr() + "");
			tv_speed.setText(String.format("%.2f", track.getSpeed() / 100f));

		}
	}



	@Override
	public void onClick(View v) {
		// The back image is the only registered view; any other click does nothing.
		if (v == iv_back) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwarded only on the AMap path because mMapView is null on the Google path; the
		// fragment handles its own lifecycle.
		if(!Common.isGoogle){
			mMapView.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!Common.isGoogle){
			mMapView.onResume();// 此方法必须重写
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if(!Common.isGoogle){
			mMapView.onPause();// 此方法必须重写
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map must be stored before displayGoogleMap, which draws on mGoogleMap.
		mGoogleMap = googleMap;
		initGoogleMap();
		displayGoogleMap();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		
	}

}
