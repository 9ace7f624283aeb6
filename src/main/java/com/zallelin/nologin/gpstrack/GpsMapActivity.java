/*
 * Records a GPS workout on either an AMap MapView or a Google SupportMapFragment, chosen by
 * Common.isGoogle. While a session runs, location fixes become red polyline segments, and each
 * accepted fix is stored as a GPSTrackDetail row tied to the current GPSTrack. Step, calorie and
 * distance counters arrive as BLE service broadcasts, and only the differences between successive
 * packets are added to the cur_* totals, so a session counts from zero. A one-second Timer
 * advances duration and derives speed from step progress. Two button-state fields gate both paths,
 * and ending a session saves the totals and deletes tracks whose distance is below 10.
 */
package com.zallelin.nologin.gpstrack;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.PermissionUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One callback object serves both map engines: AMap and Google location listeners share the same
 * onMyLocationChange(Location) signature, so a single method handles fixes from whichever engine
 * is active.
 */
public class GpsMapActivity extends BaseActivity implements
        AMap.OnMyLocationChangeListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * mMapView, aMap and uiSettings are used only when Common.isGoogle is false; mGoogleMap is set
     * only once the Google fragment calls onMapReady.
     */
    MapView mMapView;
    AMap aMap;
    UiSettings uiSettings;
    GoogleMap mGoogleMap;
    boolean firstTimeIn = true;
    ImageView iv_start, iv_ending;
    /**
     * Reused buffer for AMap drawing; it is cleared before each segment, so every polyline added
     * from it holds exactly two points.
     */
    List<LatLng> latLngs = new ArrayList<LatLng>();
    Polyline polyline;
    /**
     * leftButtonState cycles FIRST_TIME_STARTED, then CONTINUED and PAUSED alternately;
     * rightButtonState goes NOT_STARTED, STARTED, ENDED. Both start in their "not yet begun"
     * value.
     */
    private int leftButtonState = 0;
    private int rightButtonState = 17;
    TextView tv_close, tv_hr, tv_speed, tv_distance, tv_calories, tv_duration, tv_speedUnit,
            tv_distanceUnit, tv_log;
    /**
     * step, calories and distance hold the last raw device counters and act as baselines; the
     * cur_* fields are session totals built from differences against them. duration counts
     * seconds, and speed is scaled by 100 for displaySpeed.
     */
    int hr, speed, cur_calories, calories, cur_distance, distance, duration, step, cur_step;
    Calendar startTime;
    /**
     * The three state groups (left button, right button, gpsState) share one int space with
     * distinct values, so no switch can match a constant from another group.
     */
    private static final int FIRST_TIME_STARTED = 0;
    private static final int FIRST_TIME_IN_AFTER_PAUSED = 33;
    private static final int PAUSED = 1;
    private static final int ENDED = 16;
    private static final int STARTED = 18;
    private static final int NOT_STARTED = 17;

    private static final int FIRST_TIME_GET_DATA = 32;

    private static final int CONTINUED = 2;
    private static final int NORMAL = 34;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * A value of 1 selects miles, both for the unit labels in getViews and for the conversion in
     * displayData.
     */
    int distanceMode;
    SharePrefenceUtils spUtil;
    /**
     * Anchor of the next AMap segment: the last fix that was stored, not simply the last fix
     * received.
     */
    LatLng AmapLastLatlng;
    /**
     * Google-map equivalent of AmapLastLatlng; it is only ever compared against and drawn from on
     * the Google path.
     */
    com.google.android.gms.maps.model.LatLng googleMapLastLatlng;
    boolean isStart = false, isPause = false;
    LinearLayout ll_hr, ll_calories;
    /**
     * Set when a session starts so that the first 0x09 packet afterwards seeds the baselines and
     * turns on heart rate, instead of being counted as a jump.
     */
    boolean isFirstTimeOpen09 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getViews runs before the map setup, so the units mode and button listeners are in place
        // before any location callback can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gps_gpsmap);
        getViews();
        // 获取地图控制器
        if (!Common.isGoogle) {
            mMapView = (MapView) findViewById(R.id.gps_mapview);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onCreate(savedInstanceState);
            initAMap();
        } else {
            // The Google map comes back asynchronously through onMapReady, so mGoogleMap stays
            // null until the fragment transaction has been committed and the map has loaded.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.gpsMapActivity_fl_googleMap, mapFragment);
            ft.commit();
            mapFragment.getMapAsync(this);
        }

        // Registered here and unregistered in onDestroy; the receiver must stay paired with the
        // activity's lifetime, or a second unregister would throw.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        registerReceiver(receiver, filter);
    }

    /**
     * Turns off every gesture, so the user cannot pan or zoom away. onMyLocationChange controls
     * the camera by zooming to 18 on each fix.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        // Requests a location update every 5000 ms; each one reaches onMyLocationChange through
        // the listener set below.
        myLocationStyle.interval(5000);
        myLocationStyle.myLocationType(4);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMyLocationChangeListener(this);
    }

    private void initGoogleMap(GoogleMap gm) {
        mGoogleMap = gm;
        mGoogleMap.setOnMyLocationChangeListener(this);
        enableMyLocation();

    }

    /**
     * Only reached from initGoogleMap, so mGoogleMap is set by then. If the permission is missing,
     * it asks for it, and onRequestPermissionsResult calls back here once it is granted.
     */
    private void enableMyLocation() {
        // 1. Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mGoogleMap != null) {
            // Access to the location has been granted to the app.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user grants it, the location layer is enabled so fixes arrive.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        }
    }
    /**
     * Returns meters using the spherical law of cosines on a 6371 km sphere. For two points 0.001°
     * of latitude apart on one meridian, the cosine term reduces to cos(Δlat), acos gives 1.745e-5
     * rad, times 6371 gives 0.111 km, and the result is 111 m.
     */
    public double getDistance(com.google.android.gms.maps.model.LatLng s, com.google.android.gms.maps.model.LatLng e) {
        //用球面余弦定理计算球面两点间的距离。

        //经纬度转换成弧度

        double lat1 = 0.017453292519943295 * s.latitude;

        double lat2 = 0.017453292519943295 * e.latitude;

        double lon1 = 0.017453292519943295 * s.longitude;

        double lon2 = 0.017453292519943295 * e.longitude;



        double R=6371;//地球平均半径

        double d = Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1)) * R;



        return d*1000;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the AMap MapView needs to be forwarded lifecycle calls; the Google
        // SupportMapFragment follows the activity through its fragment manager.
        if (!Common.isGoogle){
            mMapView.onDestroy();
        }
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Common.isGoogle) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Common.isGoogle) {
            mMapView.onPause();
        }
    }

    /**
     * Binds the widgets and reads the distance unit mode. For device types b005 or 1751, the
     * heart-rate block is hidden and the calories block is shifted right by 18.5% of the screen
     * width to fill the gap.
     */
    private void getViews() {
        ll_hr = (LinearLayout) findViewById(R.id.gpsMap_ll_hr);
        ll_calories = (LinearLayout) findViewById(R.id.gpsMap_ll_calories);
        if (Common.userInfo.getDeviceType().toLowerCase().equals("b005") || Common.userInfo.getDeviceType().equals("1751")) {
            ll_hr.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_calories.getLayoutParams();
            params.leftMargin = (int) (ScreenUtils.getScreenWidth(getApplicationContext()) * 0.185f);
            ll_calories.setLayoutParams(params);
        }
        tv_speedUnit = (TextView) findViewById(R.id.gpsMap_tv_speedUnit);
        tv_distanceUnit = (TextView) findViewById(R.id.gpsMap_tv_distanceUnit);
        spUtil = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
        // Read once per activity creation; a units change made elsewhere shows up only the next
        // time this screen opens.
        distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");
        if (distanceMode == 1) {
            tv_speedUnit.setText(R.string.gps_str15_1);
            tv_distanceUnit.setText(R.string.history_mile);
        }

        iv_start = (ImageView) findViewById(R.id.gps_gpsmap_iv_start);
        iv_start.setOnClickListener(this);
        iv_ending = (ImageView) findViewById(R.id.gps_gpsmap_iv_ending);
        iv_ending.setOnClickListener(this);
        tv_close = (TextView) findViewById(R.id.gpsMap_tv_close);
        tv_close.setOnClickListener(this);
        tv_hr = (TextView) findViewById(R.id.gpsMap_tv_hr);
        tv_hr.setTypeface(Common.typeface_number);
        tv_speed = (TextView) findViewById(R.id.gpsMap_tv_speed);
        tv_speed.setTypeface(Common.typeface_number);
        tv_distance = (TextView) findViewById(R.id.gpsMap_tv_distance);
        tv_distance.setTypeface(Common.typeface_number);
        tv_calories = (TextView) findViewById(R.id.gpsMap_tv_calories);
        tv_calories.setTypeface(Common.typeface_number);
        tv_duration = (TextView) findViewById(R.id.gpsMap_tv_duration);
        tv_duration.setTypeface(Common.typeface_number);
        tv_log = (TextView) findViewById(R.id.gpsMap_tv_log);

    }


    /**
     * Fixes where either coordinate is exactly 0.0 are skipped. Tracking is also skipped before
     * the first start press, while paused, and after the session has ended, so current_track is
     * never read while it is still null.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (!Common.isGoogle) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                if (leftButtonState == PAUSED || leftButtonState == FIRST_TIME_STARTED || rightButtonState == ENDED || rightButtonState == NOT_STARTED) {

                } else {
                    // gpsState decides how a fix is used: the first fix after start or resume
                    // becomes a new anchor stored with isStart 1, and later fixes extend the line
                    // from that anchor.
                    switch (gpsState) {
                        case FIRST_TIME_GET_DATA:

                            AmapLastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                            GPSTrackDetail gpsTrackDetail = new GPSTrackDetail();
                            gpsTrackDetail.setId(current_track.getId());
                            gpsTrackDetail.setLongitude(location.getLongitude());
                            gpsTrackDetail.setLatitude(location.getLatitude());
                            gpsTrackDetail.setIsStart(1);
                            DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail);

                            gpsState = NORMAL;
                            break;
                        // Resetting the anchor on resume means the first segment after a pause
                        // starts at the new position, so no line is drawn across the distance
                        // covered while paused.
                        case FIRST_TIME_IN_AFTER_PAUSED:
                            AmapLastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                            GPSTrackDetail gpsTrackDetail3 = new GPSTrackDetail();
                            gpsTrackDetail3.setId(current_track.getId());
                            gpsTrackDetail3.setLongitude(location.getLongitude());
                            gpsTrackDetail3.setLatitude(location.getLatitude());
                            gpsTrackDetail3.setIsStart(1);
                            DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail3);

                            gpsState = NORMAL;
                            break;
                        case NORMAL:
                            LatLng currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                            // Moves of 5 m or less are ignored and the anchor is kept, so small
                            // drift builds up: for example, fixes 3 m and then a further 4 m along
                            // the same line make 7 m from the anchor, and a segment is drawn.
                            float distance = AMapUtils.calculateLineDistance(currentLatlng, AmapLastLatlng);
                            if (distance > 5.0f) {
                                latLngs.clear();
                                latLngs.add(AmapLastLatlng);
                                latLngs.add(currentLatlng);
                                AmapLastLatlng = currentLatlng;

                                GPSTrackDetail gpsTrackDetail2 = new GPSTrackDetail();
                                gpsTrackDetail2.setId(current_track.getId());
                                gpsTrackDetail2.setLongitude(location.getLongitude());
                                gpsTrackDetail2.setLatitude(location.getLatitude());
                                gpsTrackDetail2.setIsStart(0);
                                DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail2);

                                // Each accepted move adds its own two-point polyline; the polyline
                                // field keeps only the most recent one.
                                polyline = aMap.addPolyline(new PolylineOptions()
                                        .addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                            }
                            break;
                    }

                }
            }
        } else {
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                if (leftButtonState == PAUSED || leftButtonState == FIRST_TIME_STARTED || rightButtonState == ENDED || rightButtonState == NOT_STARTED) {

                } else {
                    switch (gpsState) {
                        case FIRST_TIME_GET_DATA:

                            googleMapLastLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                            GPSTrackDetail gpsTrackDetail = new GPSTrackDetail();
                            gpsTrackDetail.setId(current_track.getId());
                            gpsTrackDetail.setLongitude(location.getLongitude());
                            gpsTrackDetail.setLatitude(location.getLatitude());
                            gpsTrackDetail.setIsStart(1);
                            DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail);

                            gpsState = NORMAL;


                            // Unlike the AMap path, the camera is only moved on the first fix of
                            // the session and after each accepted segment, and it is animated at
                            // zoom 16.
                            com.google.android.gms.maps.model.CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(googleMapLastLatlng).zoom(16).build();
                            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition);
                            mGoogleMap.animateCamera(cameraUpdate);

                            break;
                        case FIRST_TIME_IN_AFTER_PAUSED:
                            googleMapLastLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                            GPSTrackDetail gpsTrackDetail3 = new GPSTrackDetail();
                            gpsTrackDetail3.setId(current_track.getId());
                            gpsTrackDetail3.setLongitude(location.getLongitude());
                            gpsTrackDetail3.setLatitude(location.getLatitude());
                            gpsTrackDetail3.setIsStart(1);
                            DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail3);

                            gpsState = NORMAL;
                            break;
                        case NORMAL:
                            com.google.android.gms.maps.model.LatLng currentLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                            // Uses the local spherical formula instead of AMapUtils, because these
                            // are Google LatLng objects; the 5 m threshold and anchor handling
                            // match the AMap branch.
                            double distance = getDistance(currentLatlng, googleMapLastLatlng);
                            if (distance > 5.0) {
                                mGoogleMap.addPolyline((new com.google.android.gms.maps.model.PolylineOptions())
                                        .add(googleMapLastLatlng, currentLatlng)
                                        .width(2)
                                        .color(Color.RED));
                                        googleMapLastLatlng = currentLatlng;

                                GPSTrackDetail gpsTrackDetail2 = new GPSTrackDetail();
                                gpsTrackDetail2.setId(current_track.getId());
                                gpsTrackDetail2.setLongitude(location.getLongitude());
                                gpsTrackDetail2.setLatitude(location.getLatitude());
                                gpsTrackDetail2.setIsStart(0);
                                DBHelper.getDbHelper(this).addGPSTrackDetail(gpsTrackDetail2);


                                com.google.android.gms.maps.model.CameraPosition cameraPosition2 = new CameraPosition.Builder()
                                        .target(currentLatlng).zoom(16).build();
                                com.google.android.gms.maps.CameraUpdate cameraUpdate2 = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition2);
                                mGoogleMap.animateCamera(cameraUpdate2);
                            }
                            break;
                    }

                }
            }
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The back key does nothing here, so the screen can only be left through tv_close, which also
     * sends the closing command to the device.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Created by the first start press; it stays null until then, and its id links every
     * GPSTrackDetail row to this session.
     */
    GPSTrack current_track = null;
    private int gpsState = FIRST_TIME_GET_DATA;

    @Override
    public void onClick(View v) {
        // The start button creates the track row, sends a 16-byte command with 9 in its first and
        // last bytes, and begins one-second ticks after a one-second delay.
        if (v == iv_start) {
            switch (leftButtonState) {
                case FIRST_TIME_STARTED:
                    GPSTrack gpsTrack = new GPSTrack();
                    gpsTrack.setTime(Calendar.getInstance());
                    current_track = DBHelper.getDbHelper(this).addGPSTrack(gpsTrack);

                    isFirstTimeOpen09 = true;
                    byte[] data = new byte[16];
                    data[0] = 9;
                    data[15] = 9;
                    HomeActivity.mDevice.sendData(data);
                    timer.schedule(new MyTimerTask(), 1000, 1000);
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    leftButtonState = CONTINUED;
                    rightButtonState = STARTED;

                    break;
                case CONTINUED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
                    // A cancelled Timer cannot be scheduled again, which is why the PAUSED case
                    // below builds a new Timer before scheduling.
                    timer.cancel();
                    leftButtonState = PAUSED;
                    break;
                case PAUSED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new MyTimerTask(), 1000, 1000);
                    leftButtonState = CONTINUED;
                    // Makes the next fix a fresh anchor so the paused stretch is not joined into
                    // the line.
                    gpsState = FIRST_TIME_IN_AFTER_PAUSED;
                    break;
            }
        } else if (v == iv_ending) {
            switch (rightButtonState) {
                case NOT_STARTED:
                    tv_close.setVisibility(View.VISIBLE);
                    break;
                // Copies the session totals into the track and saves them. A distance below 10
                // shows a toast and deletes both the track and its detail rows. The state then
                // becomes ENDED, which has no case, so later presses on this button do nothing.
                case STARTED:
                    current_track.setDuration(duration);
                    current_track.setStep(cur_step);
                    current_track.setCalories(cur_calories);
                    current_track.setDistance(cur_distance);
                    current_track.setSpeed(speed);
                    current_track.setHr(hr);
                    DBHelper.getDbHelper(this).updateGPSTrack(current_track);
                    if (current_track.getDistance() < 10) {
                        Toast.makeText(GpsMapActivity.this, getString(R.string.GpsMap_str1), Toast.LENGTH_SHORT).show();
                        DBHelper.getDbHelper(this).deleteGpsTrack(current_track.getId());
                        DBHelper.getDbHelper(this).deleteGPSTrackDetail(current_track.getId());
                    }
                    isStart = false;
                    isPause = true;
                    timer.cancel();
                    rightButtonState = ENDED;
                    tv_close.setVisibility(View.VISIBLE);
                    break;
            }

        } else if (v == tv_close) {
            // Sends a 16-byte command with 10 in its first and last bytes before finishing; this
            // runs whether or not a session was ever started.
            byte[] data = new byte[16];
            data[0] = 10;
            data[15] = 10;
            HomeActivity.mDevice.sendData(data);
            finish();
        }
    }

    private void displayData() {
        tv_hr.setText(hr + "");
        // cur_distance is in hundredths, so 1234 becomes 12.34. Mode 1 (miles) multiplies by
        // 0.6213, which gives 7.67.
        float temp_distance = cur_distance / 100.0f;
        if (distanceMode == 1) {
            float temp_mile = temp_distance * 0.6213f;
            tv_distance.setText(String.format("%.2f", temp_mile));
        } else {
            tv_distance.setText(String.format("%.2f", temp_distance));
        }
        // Calories are also held in hundredths and shown with no decimals: 12345 becomes 123.45,
        // shown as "123". A four-character result such as "1000" shrinks the text to 20sp, and
        // nothing ever enlarges it again.
        float temp_calories = cur_calories / 100F;
            String text_calories = String.format("%.0f", temp_calories);
        if (text_calories.length() == 4) {
            tv_calories.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
            tv_calories.setText(text_calories);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        initGoogleMap(googleMap);
    }
    /**
     * Runs on the Timer's background thread, so label updates go through runOnUiThread. The speed
     * fields read here are written by the receiver on the main thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            duration++;
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    // Splits duration into hours, minutes and seconds: 3725 s gives 1, 2 and 5.
                    tv_duration.setText(Util
                            .concateZero(duration / 3600)
                            + ":"
                            + Util.concateZero(duration % 3600 / 60)
                            + ":"
                            + Util.concateZero(duration % 60));
                }
            });
            // Speed is computed only after the first counted packet has opened a measuring window
            // by setting cal_startTime.
            if (cal_startTime != 0) {
                int dis_step = (cur_step - cal_startStep);
                // If the step count has not changed since the last tick and no step arrived in the
                // last 3 s, the window is cleared and speed drops to 0; the next counted packet
                // then opens a new window.
                if (last_stepDiffertial == dis_step && (System.currentTimeMillis() - last_receivedTime) > 3 * 1000) {
                    cal_startTime = 0;
                    cal_startStep = 0;
                    speed = 0;
                    last_stepDiffertial = 0;
                    displaySpeed();
                } else {
                    // Fewer than 12 steps in the window uses a flat 45 per step (10 steps gives
                    // 450). Otherwise the rate over elapsed time is used: 60 steps in 30 s gives
                    // 4.35 / 30 × 3600, which is 522.
                    if (dis_step < 12) {
                        speed = dis_step * 45;
                        displaySpeed();
                    } else {
                        float time = (System.currentTimeMillis() - cal_startTime) / 1000F;
                        float rt_distance = dis_step * 0.0725f;
                        speed = (int) ((rt_distance / time) * 3600);
                        displaySpeed();
                    }
                }
                last_stepDiffertial = dis_step;
            }
        }

    }
    // 储存上一次的步数(计算速度都需要 )
    int last_stepDiffertial = 0;
    long last_receivedTime = 0;
    long distanceTimeInterval = 0;
    long lastMs = 0;
    /**
     * Volatile because the receiver sets the window start on the main thread while MyTimerTask
     * reads and resets it on the timer thread.
     */
    volatile long cal_startTime = 0;
    volatile int cal_startStep = 0;
    /**
     * The first start press schedules on this instance; after a pause, it is replaced because
     * cancel makes a Timer unusable.
     */
    Timer timer = new Timer();
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Empty or missing payloads are dropped before the first byte is read.
                if (data == null || data.length == 0) {
                    return;
                }
                if (data[0] == (byte) 0x09) {
                    // A 0x09 packet is read up to byte 12, so packets shorter than 13 bytes are
                    // ignored.
                    if (data.length < 13) {
                        return;
                    }
                    // On the first 0x09 packet after start, the flag is cleared, heart rate is
                    // enabled and the baselines are seeded, so the delta computed just below is
                    // zero.
                    if (isFirstTimeOpen09) {
                        isFirstTimeOpen09 = isFirstTimeOpen09 ? false : true;
                        enableHR(true);
                        step = (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
                        calories = (data[7] & 0xff) << 16 | (data[8] & 0xff) << 8 | (data[9] & 0xff);
                        distance = (data[10] & 0xff) << 16 | (data[11] & 0xff) << 8 | (data[12] & 0xff);
                    }
                    // Each counter is a 24-bit big-endian value: bytes 0x00, 0x01, 0x2C give 300.
                    // Steps come from bytes 1-3, calories from 7-9 and distance from 10-12.
                    int tempData_step = (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
                    int tempData_calories = (data[7] & 0xff) << 16 | (data[8] & 0xff) << 8 | (data[9] & 0xff);
                    int tempData_distance = (data[10] & 0xff) << 16 | (data[11] & 0xff) << 8 | (data[12] & 0xff);
                    // Deltas are added only while a session is running and not paused. The
                    // baselines are refreshed in both branches, so counts taken during a pause are
                    // not credited after resume.
                    if (leftButtonState != PAUSED && rightButtonState != NOT_STARTED && rightButtonState != ENDED) {
                        cur_distance += tempData_distance - distance;
                        Log.e("Distance.", cur_distance + "");
                        cur_calories += tempData_calories - calories;
                        int dis_step = tempData_step - step;
                        cur_step += dis_step;
                        if (dis_step != 0) {
                            last_receivedTime = System.currentTimeMillis();
                        }
                        // The first counted packet opens the speed window that MyTimerTask
                        // measures from.
                        if (cal_startTime == 0) {
                            cal_startTime = System.currentTimeMillis();
                            cal_startStep = cur_step;
                        }
                        step = tempData_step;
                        calories = tempData_calories;
                        distance = tempData_distance;
                        displayData();
                    } else {
                        step = tempData_step;
                        calories = tempData_calories;
                        distance = tempData_distance;
                    }
                } else if (data[0] == (byte) 0x0a) {

                } else if (data[0] == (byte) 0x19) {
                    // A 0x19 packet is answered by sending SendData.b018PlusRealHeart() back to
                    // the device.
                    HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
                } else if(data[0] == (byte)0x2C && data.length > 1) {
                    // A 0x2C packet with at least two bytes carries the heart-rate value unsigned
                    // in byte 1; it is shown immediately.
                    hr = (data[1] & 0xff);
                    displayData();
                }
            }
        }
    };

    /**
     * Called from the timer thread, so the text update is posted to the UI thread.
     */
    private void displaySpeed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (speed == 0) {
                    tv_speed.setText("0");
                } else {
                    // Shows the rounded inverse of the scaled speed times 60: 522 becomes 5.22, 60
                    // / 5.22 is about 11.49, and "11" is displayed.
                    float temp_speed = speed / 100.0f;
                    tv_speed.setText(Math.round((1 / temp_speed) * 60) + "");
                }

            }
        });
    }
    /**
     * Sends the same enableHeart request for every device type; only the second argument differs,
     * 0 for device type 1770 and 6 for all others.
     */
    private void enableHR(boolean enable){
        if (Common.userInfo.getDeviceType().equals("1770")){
            HomeActivity.mDevice.sendData(SendData.enableHeart(enable,0));
        }else {
            HomeActivity.mDevice.sendData(SendData.enableHeart(enable,6));
        }
    }

}
