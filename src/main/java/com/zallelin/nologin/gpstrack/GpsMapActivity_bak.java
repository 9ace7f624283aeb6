/*
 * Runs a GPS workout screen that joins an AMap trace with packets from the device reached through
 * HomeActivity.mDevice. Location callbacks centre the map once. After the start button is pressed,
 * they record points at least 5 m apart into latLngs, the database and a red polyline. A broadcast
 * receiver turns device packets into step, calorie and distance counts measured from a baseline,
 * plus an hr value, while a Timer counts seconds. Start must come first, because it creates the
 * GPSTrack whose id each stored point uses; the ending button writes the totals back to that
 * track.
 */
package com.zallelin.nologin.gpstrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SendData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsMapActivity_bak extends BaseActivity implements AMap.OnMyLocationChangeListener,View.OnClickListener {

	MapView mMapView = null;
	AMap aMap;
	UiSettings uiSettings;
	boolean firstTimeIn = true;
	/**
	 * Points accepted during the session, in order; the whole list is redrawn as one polyline on
	 * each accepted fix.
	 */
	List<LatLng> latLngs = new ArrayList<LatLng>();
	LatLng lastLatlng;
	boolean isStart=false;
	ImageView iv_start,iv_ending;
	TextView tv_hr,tv_speed,tv_distance,tv_calories,tv_duration,tv_close;
	boolean isPause=false;
	
	boolean isFirstTimeOpen09=false;
	GPSTrack current_track=null;
	/**
	 * step, calories and distance hold the device baseline; the cur_ fields hold the session
	 * amount, that is the device value minus the baseline.
	 */
	int hr,speed,distance,calories,duration,cur_distance,cur_calories;
	
	Timer timer=new Timer();
	int step,cur_step;
	Calendar startTime;
	Polyline polyline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gps_gpsmap);
		getViews();
		mMapView = (MapView) findViewById(R.id.gps_mapview);
		// The MapView must get onCreate before getMap is called in initMap, and it must receive
		// the resume, pause and destroy calls forwarded below.
		mMapView.onCreate(savedInstanceState);
		initMap();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		registerReceiver(receiver,filter );
	}
	private void initMap(){
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		// All gestures are turned off, so the user cannot pan or zoom; the camera moves only
		// through onMyLocationChange.
		uiSettings=aMap.getUiSettings();
		uiSettings.setTiltGesturesEnabled(false);//设置地图是否可以倾斜
		uiSettings.setRotateGesturesEnabled(false);//设置地图是否可以旋转
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeWidth(0f);
		myLocationStyle.interval(5000);
		myLocationStyle.myLocationType(4);
		myLocationStyle.showMyLocation(true);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);
		// Location fixes now arrive in onMyLocationChange, every 5000 ms at most as set by
		// interval above.
		aMap.setOnMyLocationChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	private void getViews(){
		iv_start=(ImageView) findViewById(R.id.gps_gpsmap_iv_start);
		iv_start.setOnClickListener(this);
		iv_ending=(ImageView) findViewById(R.id.gps_gpsmap_iv_ending);
		iv_ending.setOnClickListener(this);
		tv_close=(TextView) findViewById(R.id.gpsMap_tv_close);
		tv_close.setOnClickListener(this);
		tv_hr=(TextView) findViewById(R.id.gpsMap_tv_hr);
		tv_hr.setTypeface(Common.typeface_number);
		tv_speed=(TextView) findViewById(R.id.gpsMap_tv_speed);
		tv_speed.setTypeface(Common.typeface_number);
		tv_distance=(TextView) findViewById(R.id.gpsMap_tv_distance);
		tv_distance.setTypeface(Common.typeface_number);
		tv_calories=(TextView) findViewById(R.id.gpsMap_tv_calories);
		tv_calories.setTypeface(Common.typeface_number);
		tv_duration=(TextView) findViewById(R.id.gpsMap_tv_duration);
		tv_duration.setTypeface(Common.typeface_number);
	}

	@Override
	public void onMyLocationChange(Location location) {
		
		// A fix with a zero latitude or longitude is ignored. The first usable fix only centres
		// and zooms the map and is never stored, even if a session has already started.
		if(firstTimeIn&&location.getLatitude()!=0&&location.getLongitude()!=0){//打开应用第一次获取到位置信息
			firstTimeIn=firstTimeIn?false:true;
			aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		}else{
			if(location.getLatitude()!=0&&location.getLongitude()!=0&&isStart){//开始运动，记录运动轨迹				
				LatLng curLatLng=new LatLng(location.getLatitude(), location.getLongitude());				
				if(lastLatlng!=null){//不是第一次获取地理位置信息
					float distance=AMapUtils.calculateLineDistance(curLatLng, lastLatlng);
					// The gap is measured from the last stored point, not the last fix. Several
					// fixes of 3 m each are therefore stored once their total gap from that point
					// passes 5 m.
					if(distance>5){//每次移动两个该地理信息大于5米以上才记录坐标
						latLngs.add(curLatLng);
						lastLatlng=curLatLng;
						
						GPSTrackDetail gpsTrackDetail=new GPSTrackDetail();
						gpsTrackDetail.setId(current_track.getId());
						gpsTrackDetail.setLongitude(location.getLongitude());
						gpsTrackDetail.setLatitude(location.getLatitude());
						DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail);
						
					}
				}else{//第一次获取位置信息不用计算距离直接存储
					lastLatlng=new LatLng(location.getLatitude(), location.getLongitude());
					latLngs.add(lastLatlng);
					
					GPSTrackDetail gpsTrackDetail=new GPSTrackDetail();
					gpsTrackDetail.setId(current_track.getId());
					gpsTrackDetail.setLongitude(location.getLongitude());
					gpsTrackDetail.setLatitude(location.getLatitude());
					DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail);
				}
				// A fresh polyline built from the full latLngs list is added each time a fix is
				// handled during a session.
				polyline=aMap.addPolyline(new PolylineOptions().
						addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));//添加移动轨迹，或更新移动轨迹
				aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		
	}
	@Override
	public void onClick(View v) {
		if(v==iv_start){
			if(isStart){//暂停			
				// While a session runs, each tap flips between paused, which cancels the Timer,
				// and running, which needs a new Timer.
				isPause=isPause?false:true;
				if(isPause){//暂停运动
					iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
					timer.cancel();
				}else{//继续运动
					iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
					timer=new Timer();
					timer.scheduleAtFixedRate(new MyTimerTask(), 1000, 1000);
				}
			}else{//开始gps运动
				GPSTrack gpsTrack=new GPSTrack();
				gpsTrack.setTime(Calendar.getInstance());
				// The returned track supplies the id that onMyLocationChange puts on every
				// GPSTrackDetail.
				current_track=DBHelper.getDbHelper(this).addGPSTrack(gpsTrack);
				isStart=true;
				// Makes the next packet with 9 in byte 0 reset the baselines to the device's
				// current counts.
				isFirstTimeOpen09=true;
				byte[] cmd=new byte[16];
				cmd[0]=9;
				cmd[15]=9;
				HomeActivity.mDevice.sendData(cmd);
				// A stop cancels the Timer and a cancelled Timer cannot be scheduled again, so a start
				// after a stop takes a new one; the new session runs unpaused from 0 s.
				timer=new Timer();
				isPause=false;
				duration=0;
				timer.schedule(new MyTimerTask(), 1000,1000);
				iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
			}
		}else if(v==iv_ending){//停止运动
			if(isStart){
				// speed and hr are stored as they stand at this moment, next to the session
				// amounts.
				current_track.setDuration(duration);
				current_track.setStep(cur_step);
				current_track.setCalories(cur_calories);
				current_track.setDistance(cur_distance);
				current_track.setSpeed(speed);
				current_track.setHr(hr);
				DBHelper.getDbHelper(this).updateGPSTrack(current_track);
				isStart=false;
				// Setting isPause makes later packets move the baseline instead of the totals.
				isPause=true;
				timer.cancel();
			}
			tv_close.setVisibility(View.VISIBLE);
		}else if(v==tv_close){//关闭
			byte[] cmd=new byte[16];
			cmd[0]=10;
			cmd[15]=10;
			HomeActivity.mDevice.sendData(cmd);
			enableHR(false);
			finish();
		}
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The same three actions are registered in onCreate; only the data action is handled
			// here.
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] data=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(data==null||data.length==0){
					return;
				}
				if(data[0]==9){//获取到  0x09  运动数据包
					// Bytes 1 to 12 are read below, so shorter packets are dropped.
					if(data.length<13){
						return;
					}
					if(isFirstTimeOpen09){//运动初始化步数
						isFirstTimeOpen09=isFirstTimeOpen09?false:true;
						enableHR(true);
						// Each value is a 24-bit big-endian number; for example bytes 0x01, 0x02,
						// 0x03 give 65536 + 512 + 3 = 66051.
						step = ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);;
						calories = ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 8) + (data[9] & 0xff);;
						distance = ((data[10] & 0xff) << 16) + ((data[11] & 0xff) << 8) + (data[12] & 0xff);
					}
					int step = ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);;
					int calories = ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 8) + (data[9] & 0xff);;
					int distance = ((data[10] & 0xff) << 16) + ((data[11] & 0xff) << 8) + (data[12] & 0xff);
					// Worked case: baseline step 1000 and the device reports 1500, so cur_step is
					// 500. Paused at 1600, the baseline becomes 1100. Resumed at 1700, cur_step is
					// 600.
					if(!isPause){//没有暂停运动
						
						cur_distance=distance-GpsMapActivity_bak.this.distance;
						 
						cur_calories=calories-GpsMapActivity_bak.this.calories;
						
						cur_step=step-GpsMapActivity_bak.this.step;
						
						displayData();
					}else{
						// While paused the baseline follows the device, so what the pause adds is not
						// counted after a resume.
						GpsMapActivity_bak.this.distance=distance-cur_distance;
						GpsMapActivity_bak.this.calories=calories-cur_calories;
						GpsMapActivity_bak.this.step=step-cur_step;
					}
				}else if(data[0]==10){//获取到  0x0a  数据包，关闭心率
					enableHR(false);		
				}else if(data[0]==25){//发送实时心率指令
					// A packet with 25 in byte 0 is answered with the real-time command from
					// SendData.
					HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
				}else if(data[0]==0x2C){//实时心率
					if(data.length<2){
						return;
					}
					// The byte is masked so that values above 127 stay positive.
					hr=data[1]&0xff;
					displayData();
				}
			}
		}
	};

	private void displayData(){
		tv_hr.setText(hr+"");
		// The raw counts are shown divided by 100 to two places; for example 1234 displays as
		// 12.34.
		float temp_distance=cur_distance/100f;
		tv_distance.setText(String.format("%.2f", temp_distance));
		float temp_calories=cur_calories/100f;
		tv_calories.setText(String.format("%.2f", temp_calories));
	}
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			duration++;
			runOnUiThread(new TimerTask() {
				@Override
				public void run() {
					// For example, 3725 s gives the parts 1, 62 % 60 = 2 and 5, each passed
					// through Util.concateZero.
					tv_duration.setText(Util.concateZero(duration/3600)+":"+Util.concateZero(duration/60%60)+":"+Util.concateZero(duration%60));	
				}
			});
		}
	}
	private void enableHR(boolean isEnable){
		// The second argument to enableHeart is 0 for device type "1770" and 6 for any other type.
		if (Common.userInfo.getDeviceType().equals("1770")) {
			HomeActivity.mDevice.sendData(SendData.enableHeart(isEnable, 0));
		} else {
			HomeActivity.mDevice.sendData(SendData.enableHeart(isEnable, 6));
		}
	}
}
