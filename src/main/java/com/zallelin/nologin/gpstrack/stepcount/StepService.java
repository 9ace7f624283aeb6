package com.zallelin.nologin.gpstrack.stepcount;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Counts the steps taken since the service started, from the phone's step counter (or, without
 * one, its step detector). The count is kept as a String under "steps" in the "relevant_data"
 * preferences, where GpsTrackFragment reads it, and the registered callback is told each change.
 */
public class StepService extends Service implements SensorEventListener {

	private final IBinder binder = new StepBinder();
	private SensorManager sensorManager;
	private UpdateUiCallBack callBack;
	private int stepSum = 0;
	/**
	 * The step counter reports steps since boot; its first value is the zero of this count.
	 */
	private float counterBase = -1;

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	public void registerCallback(UpdateUiCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			if (counterBase < 0) {
				counterBase = event.values[0];
			}
			stepSum = (int) (event.values[0] - counterBase);
		} else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
			stepSum++;
		} else {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("relevant_data", Context.MODE_PRIVATE);
		preferences.edit().putString("steps", String.valueOf(stepSum)).apply();
		if (callBack != null) {
			callBack.updateUi();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
