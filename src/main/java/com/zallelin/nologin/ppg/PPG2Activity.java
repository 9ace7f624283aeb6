/*
 * Shows stored heart-measurement records (HRV, fatigue and VA scores plus a waveform chart) for a
 * day picked on a calendar, pulls records from a connected device, and uploads new measurements.
 * At start it either sends a history request to the device, whose replies arrive as broadcasts
 * that the receiver stores through DBHelper, or it shows today's latest stored record. Every
 * display goes through displayPPGData: it fills the text at once, then a background thread reads
 * the record's waveform file into historyList and hands it to the chart on the UI thread. A
 * progress dialog covers each load, and a delayed watchdog closes it if the load stalls. Uploads
 * run on a HandlerThread whose handler posts each HTTP reply back to the UI thread, where a saved
 * measurement can trigger a follow-up file upload.
 */
package com.zallelin.nologin.ppg;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.decorators.HasPPGDataDecorator;
import com.zallelin.nologin.ppg.customview.MeasurementDialog;
import com.zallelin.nologin.ppg.customview.MyProgressBar;
import com.zallelin.nologin.ppg.customview.PPGHistoryChart;
import com.zallelin.nologin.ppg.customview.ScoreBarImageView;
import com.zallelin.nologin.ppg.customview.TipsDialog;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.spans.TodayDecorator;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PPG2Activity extends BaseActivity implements OnMonthChangedListener,View.OnClickListener,OnDateSelectedListener,ShareDialog.shareFinishListener{



	RelativeLayout rl_proposal;
	TextView fatigue_tv2;
	TextView fatigue_tv1;
	TextView tv_proposal;
	RelativeLayout rl_va;
	TextView tv_va2;
	ScoreBarImageView hrv_scoreIV;
	TextView tv_va1;
	ScoreBarImageView fatigue_scorebarIV;
	TextView hrv_tv2;
	ScrollView sv;
	ImageButton ib_back;
	ImageButton ib_share;
	LinearLayout ll_hrvBlock;
	LinearLayout ll_fatigueBlock;
	LinearLayout ll_vaBlock;
	ImageView iv_hrvQuestionMark;
	ImageView iv_fatigueQuestionMark;
	ImageView iv_vaQuestionMark;
	ImageView iv_va;
	TextView hrv_tv1;
	TipsDialog mTipsDialog;
	MeasurementDialog measurementDialog;
	MyProgressBar mDialog;
	LinearLayout ll_calender;
	TextView tv_date;
	ImageView iv_dateMode;
	PPGHistoryChart mB005Chart;
	View v_clickMe;
	MaterialCalendarView mMaterialCalendarView;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the measurement screen and
	 * the record picker apart by these values.
	 */
	private static final int REQ_MEASURE = 1;
	private static final int REQ_PPG_PICK = 21850;
	/**
	 * Values for Message.what on the network handler; TASK_ID_DATA_UPLOAD is sent first, and
	 * TASK_ID_METADATA_UPLOAD is sent only from return_dataUpload after the server accepts the
	 * data.
	 */
	private static final int TASK_ID_METADATA_UPLOAD = 0;
	private static final int TASK_ID_DATA_UPLOAD = 1;
	IntentFilter intentFilter = new IntentFilter();
	ArrayList<Short> list = new ArrayList<Short>(10000);
	boolean isFirstTimeIn = true;
	/**
	 * Handler bound to network_thread's looper; it stays null until onLooperPrepared has run on
	 * that thread, so the first message must not be sent before then.
	 */
	Handler handler;
	/**
	 * Record currently on screen; runnable_readFile reads its file path and device type on a
	 * worker thread.
	 */
	PPGData data = null;
	/**
	 * Record queued for upload; set in onActivityResult just before TASK_ID_DATA_UPLOAD is sent,
	 * and read again by the later metadata upload.
	 */
	PPGData uploadData = null;
	/**
	 * Waveform samples for the chart, filled on the reader thread and passed to mB005Chart by
	 * return_readHistoryFile.
	 */
	ArrayList<Integer> historyList = new ArrayList<Integer>(10000);  
	/**
	 * Chart bounds found while reading the waveform; displayPPGData resets them to 1 and 0 before
	 * each read.
	 */
	int maxValue = 0;
	int minValue = 0;
	/**
	 * Mirrors the calendar's display mode; getViews starts the calendar in WEEKS mode, so this
	 * starts true and each toggle flips both together.
	 */
	boolean isWeekMode = true;
	/**
	 * Guards against handling the device's end-of-history reply twice: it is set true when the
	 * request command is sent, and cleared by the first end marker.
	 */
	boolean isCommandEnd = true;
	Handler ui_handler = new Handler();

	/**
	 * Background thread for blocking HTTP posts; initializeVariables starts it, and onDestroy
	 * stops it with quitSafely.
	 */
	HandlerThread network_thread = new HandlerThread("") {
		@Override
		protected void onLooperPrepared() {

			// Created with no Looper argument inside onLooperPrepared, so it binds to this
			// thread's looper and handleMessage runs off the UI thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The measured record, whichever one the screen shows by the time the uploads run.
					PPGData data = uploadData;
					SharePrefenceUtils spUtils = new SharePrefenceUtils(PPG2Activity.this, HomeActivity.spName);

					// The device ID is the user's device type, an underscore and this stored MAC;
					// for example type 1751 with MAC X gives "1751_X".
					String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);

					if (msg.what == TASK_ID_DATA_UPLOAD) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("dayTime", Util.FormDateTimeString(data.getTime())));
						params.add(new BasicNameValuePair("deviceID", (Common.userInfo.getDeviceType() + "_" + mac)));
						params.add(new BasicNameValuePair("rate", data.getHr_width()));
						params.add(new BasicNameValuePair("bounce", data.getBounce() + ""));
						params.add(new BasicNameValuePair("length", data.getWaveHeight() + ""));
						params.add(new BasicNameValuePair("hrvResult", data.getHrv() + ""));
						params.add(new BasicNameValuePair("vascularResult", data.getVa() + ""));
						// Posts synchronously on this thread and parses the reply into
						// HttpDataReturn; the result is handed back to the UI thread because
						// return_dataUpload may post again.
						final HttpDataReturn mReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/heartbeatcollect/data/save", params,
                                HttpDataReturn.class);

						runOnUiThread(new TimerTask() {
							@Override
							public void run() {
								return_dataUpload(mReturn);
							}
						});

					} else if (msg.what == TASK_ID_METADATA_UPLOAD) {
						// arg1 carries the record ID the server returned from the data save, as
						// set in return_dataUpload.
						int id = msg.arg1;

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", "" + id));
						// Sends the waveform file at data.getUpload_file() as a text/plain part,
						// with data.getFile() given as its name.
						params.add(new HttpJsonUtils2.FileNameValuePair("dataFile", data.getFile(), new File(data.getUpload_file()),
								"text/plain"));

						params.add(new BasicNameValuePair("result", data.getVa() + ""));
						final HttpDataReturn mReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/heartbeatcollect/data/upload", params,
                                HttpDataReturn.class);

						runOnUiThread(new TimerTask() {
							@Override
							public void run() {
								return_vaUpload(mReturn);
							}
						});
					}
				}
			};
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppg2);
		// The dialogs are created before getViews and initializeVariables because click handlers
		// and onDestroy use them directly.
		mTipsDialog = TipsDialog.createDialog(this);
		getViews();
		// Hides every result block until a record is displayed; initializeVariables may show one
		// straight away from today's stored data.
		hideOrShowData(false);
		initializeVariables();
		// Only this broadcast action is registered; onResume registers the receiver with this
		// filter.
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");


	}

	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected) {
		// Loads every stored record for the tapped day; the count picks the path taken: a picker
		// for several, direct display for one, a toast for none.
		final List<PPGData> list = DBHelper.getDbHelper(this).getPPGDataOnSpecificDay(date.getCalendar());

		if (list.size() > 1) {
			Intent intent = new Intent(this, RecordPickerActivity.class);
			// The picker gets the Calendar of the day and returns the chosen record as an int "id"
			// extra, handled under REQ_PPG_PICK.
			intent.putExtra("date", date.getCalendar());
			startActivityForResult(intent, REQ_PPG_PICK);
		} else if (list.size() == 1) {
			displayPPGData(list.get(0));
		} else {
			hideOrShowData(false);
			Toast.makeText(this, getResources().getString(R.string.PPG2_toast_str1), Toast.LENGTH_SHORT).show();

		}
	}

	private void initializeVariables() {
		// For device types 1751 and 1770 the records come from the device; any other device, or no
		// connection, falls back to the latest record stored for today.
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			if (Common.userInfo.getDeviceType().equals("1751") || Common.userInfo.getDeviceType().equals("1770")) {
                if (mDialog == null) {
                    mDialog = MyProgressBar.createDialog(this);
                    mDialog.setTitle("");
                }
                mDialog.show();
                // Watchdog: if the device's end-of-history reply never comes, the progress dialog
                // closes after 15 seconds.
                ui_handler.postDelayed(dialogWatchDog, 15000);
                // A 16-byte request that is zero except for 0x77 in its first and last byte; the
                // reply is parsed in receiver, and its first byte must also be 0x77.
                byte[] command = new byte[16];
                command[0] = 0x77;
                command[15] = (byte) 0x77;
                isCommandEnd = true;
                HomeActivity.mDevice.sendData(command);
            } else {
				List<PPGData> data = DBHelper.getDbHelper(PPG2Activity.this).getPPGDataOnSpecificDay(Calendar.getInstance());
				if (data.size() != 0) {
					// getPPGDataOnSpecificDay is taken to return records oldest first, so the last
					// entry is shown as the newest.
					displayPPGData(data.get(data.size() - 1));
				}
			}
		} else {
			List<PPGData> data = DBHelper.getDbHelper(PPG2Activity.this).getPPGDataOnSpecificDay(Calendar.getInstance());
			if (data.size() != 0) {
				displayPPGData(data.get(data.size() - 1));
			}
		}

		// Started last, after the device request has gone out; upload messages are only sent
		// later, from onActivityResult and return_dataUpload.
		network_thread.start();
	}

	/**
	 * Runs once the device reports the end of its history: the receiver has stored the records by
	 * then, so today's newest one is reloaded from the database.
	 */
	private void return_getHistoryHRV() {
		List<PPGData> list = DBHelper.getDbHelper(PPG2Activity.this).getPPGDataOnSpecificDay(Calendar.getInstance());
		DBHelper.getDbHelper(PPG2Activity.this).getPPGDatas(null);
		if (list.size() != 0) {
			displayPPGData(list.get(list.size() - 1));
		} else {
			// With no record for today, no file read starts to close the dialog, so it is closed
			// here.
			if (mDialog != null && !isDestroyed()) {
                mDialog.dismiss();
            }
			mDialog = null;
			 }

		// The decorators are added again after the device records have been stored.
		mMaterialCalendarView.addDecorators(new TodayDecorator(getApplicationContext()), new HasPPGDataDecorator(getApplicationContext()));
	}

	/**
	 * Turns a zero-based Calendar.MONTH index into a label: language 7 gives Italian names,
	 * language 4 gives the number plus a suffix, and any other language gives English. For
	 * example, 2 gives "March" in English. An index outside 0 to 11 falls through to the literal
	 * text "null".
	 */
	public static String returnMonth(int month) {
		String monthstr = "null";
		if (MyApplication.mLanguageUtils.getLanguage() == 7) {
			switch (month) {
			case 0:
				monthstr = "Gennaio";
				break;
			case 1:
				monthstr = "Febbraio";
				break;
			case 2:
				monthstr = "Marzo";
				break;
			case 3:
				monthstr = "Aprile";
				break;
			case 4:
				monthstr = "Maggio";
				break;
			case 5:
				monthstr = "Giugno";
				break;
			case 6:
				monthstr = "Luglio";
				break;
			case 7:
				monthstr = "Agosto";
				break;
			case 8:
				monthstr = "Settembre";
				break;
			case 9:
				monthstr = "Ottobre";
				break;
			case 10:
				monthstr = "Novembre";
				break;
			case 11:
				monthstr = "Dicembre";
				break;

			default:
				break;
			} 
		}else if (MyApplication.mLanguageUtils.getLanguage() == 4) {
			switch (month) {
			case 0:
				monthstr = "1月";
				break;
			case 1:
				monthstr = "2月";
				break;
			case 2:
				monthstr ="3月";
				break;
			case 3:
				monthstr = "4月";
				break;
			case 4:
				monthstr = "5月";
				break;
			case 5:
				monthstr = "6月";
				break;
			case 6:
				monthstr = "7月";
				break;
			case 7:
				monthstr = "8月";
				break;
			case 8:
				monthstr = "9月";
				break;
			case 9:
				monthstr = "10月";
				break;
			case 10:
				monthstr = "11月";
				break;
			case 11:
				monthstr = "12月";
				break;

			default:
				break;
			} 
		}else {
			switch (month) {
			case 0:
				monthstr = "January";
				break;
			case 1:
				monthstr = "February";
				break;
			case 2:
				monthstr = "March";
				break;
			case 3:
				monthstr = "April";
				break;
			case 4:
				monthstr = "May";
				break;
			case 5:
				monthstr = "June";
				break;
			case 6:
				monthstr = "July";
				break;
			case 7:
				monthstr = "August";
				break;
			case 8:
				monthstr = "September";
				break;
			case 9:
				monthstr = "October";
				break;
			case 10:
				monthstr = "November";
				break;
			case 11:
				monthstr = "December";
				break;

			default:
				break;
			} 	
		}
		return monthstr;
	}

	private void getViews() {
		// Finds every view, attaches this activity as click listener, and sets up the calendar and
		// score bars; onCreate calls it before anything else reads these fields.
		sv = (ScrollView) findViewById(R.id.ppg2_sv);
		ib_share = (ImageButton) findViewById(R.id.ppg2_ib_share);
		ib_share.setOnClickListener(this);
		ll_hrvBlock = (LinearLayout) findViewById(R.id.ppg2_hrv_block);
		ll_fatigueBlock = (LinearLayout) findViewById(R.id.ppg2_fatigue_block);
		ll_vaBlock = (LinearLayout) findViewById(R.id.ppg2_va_block);
		ib_back = (ImageButton) findViewById(R.id.ppg2_tv_back);
		ib_back.setOnClickListener(this);
		iv_hrvQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_hrv_questionMark);
		iv_hrvQuestionMark.setOnClickListener(this);
		iv_fatigueQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_fatigue_questionMark);
		iv_fatigueQuestionMark.setOnClickListener(this);
		iv_vaQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_va_questionMark);
		iv_vaQuestionMark.setOnClickListener(this);
		tv_va1 = (TextView) findViewById(R.id.ppg2_tv_va1);
		tv_va2 = (TextView) findViewById(R.id.ppg2_tv_va2);
		iv_va = (ImageView) findViewById(R.id.ppg2_iv_va);
		measurementDialog = MeasurementDialog.createDialog(this);
		mMaterialCalendarView =(MaterialCalendarView) findViewById(R.id.ppg2_calendarView);
		mMaterialCalendarView.setTopbarVisible(false);
		// The title formatter is set even though the top bar is hidden; tv_date shows the month
		// instead and is kept current by onMonthChanged.
		mMaterialCalendarView.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy年MM月")));
		// Weeks start on Monday, and the calendar opens in WEEKS mode to match the initial
		// isWeekMode value.
		mMaterialCalendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
		mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
		mMaterialCalendarView.setWeekDayTextAppearance(R.style.MyMaterialCalendarWeekdayTextAppearance);
		mMaterialCalendarView.setDateTextAppearance(R.style.MyMaterialCalendarDateTextAppearance);
		mMaterialCalendarView.setTileWidthDp(44);
		mMaterialCalendarView.setTileHeightDp(38);
		mMaterialCalendarView.setOnMonthChangedListener(this);
		mMaterialCalendarView.setWeekDayLabels(getResources().getStringArray(R.array.weekarray2));
		mMaterialCalendarView.setOnDateChangedListener(this);
		mMaterialCalendarView.addDecorators(new TodayDecorator(getApplicationContext()), new HasPPGDataDecorator(getApplicationContext()));
		tv_date = (TextView) findViewById(R.id.ppg2_tv_date);
		Drawable dw_icon = getResources().getDrawable(R.mipmap.icon_dropdown);
		// The dropdown arrow is drawn at half its intrinsic size, beside the date text on the
		// right.
		dw_icon.setBounds(0, 0, dw_icon.getIntrinsicWidth()/2, dw_icon.getIntrinsicHeight()/2);
		tv_date.setCompoundDrawables(null, null, dw_icon, null);
		Calendar c = Calendar.getInstance();
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			// Calendar.MONTH counts from zero, hence the +1; for example index 0 is shown as 1.
			tv_date.setText(c.get(Calendar.YEAR)+"\u5e74" +(c.get(Calendar.MONTH)+1)+ "\u6708");
		}else {
			tv_date.setText(returnMonth(c.get(Calendar.MONTH))+" " + c.get(Calendar.YEAR));
		}

		tv_date.setOnClickListener(this);
		iv_dateMode = (ImageView) findViewById(R.id.ppg2_iv_dateMode);
		iv_dateMode.setOnClickListener(this);
		ll_calender = (LinearLayout) findViewById(R.id.ppg2_ll_calendar);
		mB005Chart = (PPGHistoryChart) findViewById(R.id.ppg2_B005Chart);
		mB005Chart.setOnClickListener(this);
		hrv_scoreIV =  (ScoreBarImageView) findViewById(R.id.ppg2_hrvSBIV);
		hrv_tv1 = (TextView) findViewById(R.id.ppg2_hrv_tv1);
		hrv_tv2 = (TextView) findViewById(R.id.ppg2_hrv_tv2);
		fatigue_tv1 = (TextView) findViewById(R.id.ppg2_fatigue_tv1);
		fatigue_tv2 = (TextView) findViewById(R.id.ppg2_fatigue_tv2);
		// The HRV bar marks 26, 37 and 55; displayTextAndGraphic uses the same three cut points to
		// pick the HRV text and colour.
		hrv_scoreIV.setMid(26);

		hrv_scoreIV.setBetter(37);
		hrv_scoreIV.setBest(55);
		hrv_scoreIV.setMinValue(15);
		hrv_scoreIV.setMaxValue(70);
		hrv_scoreIV.setScore(15);
		fatigue_scorebarIV = (ScoreBarImageView) findViewById(R.id.ppg2_fatigueSBIV);
		// The fatigue bar runs the other way (mid 75, better 50, best 25), matching
		// displayTextAndGraphic, where a lower fatigue gets the better rating.
		fatigue_scorebarIV.setMid(75);
		fatigue_scorebarIV.setBetter(50);
		fatigue_scorebarIV.setBest(25);
		fatigue_scorebarIV.setMinValue(0);
		fatigue_scorebarIV.setMaxValue(100);
		fatigue_scorebarIV.setLeftLittleValue(false);
		fatigue_scorebarIV.setScore(0);
		rl_proposal = (RelativeLayout) findViewById(R.id.ppg2_rl_proposal);
		tv_proposal = (TextView) findViewById(R.id.ppg2_proposal);
		rl_va = (RelativeLayout) findViewById(R.id.ppg2_rl_va);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each dialog is dismissed only while isDestroyed() reports false.
		if (!isDestroyed()) {
			measurementDialog.dismiss();
		}
		if (mDialog != null && !isDestroyed()) {
			mDialog.dismiss();
		}
		if (!isDestroyed()) {
            mTipsDialog.dismiss();
        }
		// quitSafely lets messages already due finish before the looper stops; a post that is
		// still running is not cut short.
		network_thread.quitSafely();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The calendar container is sized to its children once the views exist; the same call
		// repeats after every week/month toggle.
		setListViewHeightBasedOnChildren(ll_calender);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receiver registration is paired with onPause, so device replies are only handled while
		// the screen is in front. Unregistering a receiver that is not registered throws
		// IllegalArgumentException, so the two calls must stay balanced.
		registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			// CalendarDay.getMonth is zero-based like Calendar.MONTH, hence the +1, the same as in
			// getViews.
			tv_date.setText(date.getYear()+"\u5e74" +(date.getMonth()+1)+ "\u6708");
		}else {
			tv_date.setText(returnMonth(date.getCalendar().get(Calendar.MONTH))+" " +date.getYear());
		}
	}
	@Override
	public void onClick(View v) {
		// The mode button and the date label run identical toggles: switch the calendar display
		// mode, flip isWeekMode, then resize the container, since a month grid is taller than a
		// week row.
		if (v == iv_dateMode ) {
			if ( isWeekMode ) {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
				isWeekMode =  isWeekMode ? false : true ;
			} else {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
				isWeekMode =  isWeekMode ? false : true ;
			}

			setListViewHeightBasedOnChildren(ll_calender);
		} else if (mB005Chart == v){
			// Measuring needs WRITE_EXTERNAL_STORAGE; when it is missing, only the permission
			// request runs, and onRequestPermissionsResult continues once it is granted.
			if (ContextCompat.checkSelfPermission(PPG2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(PPG2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}else {
				if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
					Intent intent = new Intent(this, MeasurementActivity.class);
					// MeasurementActivity returns a serialized PPGData in its "data" extra,
					// handled under REQ_MEASURE.
					startActivityForResult(intent, REQ_MEASURE);
				}else {
					Toast.makeText(this,getResources().getString(R.string.gps_str23),Toast.LENGTH_SHORT).show();
				}
			}
		} else if (tv_date == v) {
			if ( isWeekMode ) {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
				isWeekMode =  isWeekMode ? false : true ;
			} else {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
				isWeekMode =  isWeekMode ? false : true ;
			}
			setListViewHeightBasedOnChildren(ll_calender);
		} else if (v == v_clickMe) { 
			if (ContextCompat.checkSelfPermission(PPG2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(PPG2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			} else {
				Intent intent = new Intent(this, MeasurementActivity.class);
				startActivityForResult(intent, REQ_MEASURE);
			}
		} else if (v == iv_hrvQuestionMark) {
			mTipsDialog.setTipsType(TipsDialog.TIPS_HRV);
			mTipsDialog.show();
		} else if (v == iv_fatigueQuestionMark) {
			mTipsDialog.setTipsType(TipsDialog.TIPS_FATIGUE);
			mTipsDialog.show();
		} else if (v == iv_vaQuestionMark) {
			mTipsDialog.setTipsType(TipsDialog.TIPS_VA);
			mTipsDialog.show();
		} else if (ib_back == v) {
			finish();
		} else if (ib_share == v) {
			// The whole scroll view is rendered to an image file, and its file URI is handed to a
			// system chooser through ACTION_SEND.
			String picPath = ScreenUtils.getBitmapByView(sv);
			File picFile = new File(picPath);

			Uri imageUri = Uri.fromFile(picFile);
			Log.d("share", "uri:" + imageUri);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareTo)));
		}
	}


	@Override
	public void shareSuccess() {
		ib_share.setVisibility(View.VISIBLE);
	}

	@Override
	public void shareCancel() {

	}


	private void return_vaUpload(HttpDataReturn mReturn) {


	}

	private void return_dataUpload(HttpDataReturn mReturn) {

		// A null reply or a b005 device ends here. Otherwise a server reply with upload set to
		// "on" queues the waveform file upload under the ID the server assigned.
		if(mReturn != null) {
			if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")) {
				return;
			}

			if(mReturn.getData() != null) {
				if (mReturn.getData().getUpload().equals("on")) {
					Message msg = new Message();
					msg.what = TASK_ID_METADATA_UPLOAD;
					msg.arg1 = mReturn.getData().getId();
					// The message goes back to the network thread, so the file upload runs in turn
					// after the data save that triggered it.
					handler.sendMessage(msg);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_MEASURE && resultCode == RESULT_OK) {

			// A finished measurement is shown first, then stored; only device type 1751 also
			// uploads it.
			final PPGData ppg = (PPGData) data.getSerializableExtra("data");
			displayPPGData(ppg);
			DBHelper.getDbHelper(this).addPPGData(ppg);

			if (Common.userInfo.getDeviceType().equals("1751")) {
				uploadData = ppg;
				Message msg = new Message();
				msg.what = TASK_ID_DATA_UPLOAD;
				handler.sendMessage(msg);

			}
		} else if (requestCode == REQ_PPG_PICK && resultCode == RESULT_OK) {
			// The picker returns only an ID, and the record is loaded from the database; an ID of
			// 0 is used when the extra is absent.
			maxValue = 1;
			minValue = 0;
			int id = data.getIntExtra("id", 0);
			PPGData ppg = DBHelper.getDbHelper(this).getPPGDataById(id);
			displayPPGData(ppg);
		}
		// The superclass is called last, after both request codes have been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Central display path. It shows the blocks, fills the scores, makes ppg the record
	 * runnable_readFile will read, resets the chart bounds, then starts the read. data must be set
	 * before the thread starts, because the thread reads it at once.
	 */
	private void displayPPGData(PPGData ppg) {
		hideOrShowData(true);
		displayTextAndGraphic(ppg);
		data = ppg;
		maxValue = 1;
		minValue = 0;
		if (mDialog == null) {
            mDialog = MyProgressBar.createDialog(this);
            mDialog.setTitle("");
        }
		mDialog.show();
		// A 10-second watchdog dismisses the dialog if the file read never reports back; each path
		// of the reader clears ui_handler's callbacks, which also removes this watchdog.
		ui_handler.postDelayed(dialogWatchDog, 10 * 1000);
		new Thread(runnable_readFile).start();
	}

	private void hideOrShowData(boolean isShow) {
		if (isShow) {
			ll_vaBlock.setVisibility(View.VISIBLE);
			ll_hrvBlock.setVisibility(View.VISIBLE);
			ll_fatigueBlock.setVisibility(View.VISIBLE);
			iv_va.setVisibility(View.VISIBLE);
			fatigue_scorebarIV.isShowIndex(true);
			hrv_scoreIV.isShowIndex(true);
			tv_proposal.setVisibility(View.VISIBLE);
			mB005Chart.setVisible(true);
		} else {
			ll_vaBlock.setVisibility(View.GONE);
			ll_hrvBlock.setVisibility(View.GONE);
			ll_fatigueBlock.setVisibility(View.GONE);
			iv_va.setVisibility(View.GONE);
			fatigue_scorebarIV.isShowIndex(false);
			hrv_scoreIV.isShowIndex(false);
			tv_proposal.setVisibility(View.GONE);
			// Hiding also empties the waveform samples, so the chart redraws blank.
			historyList.clear();
			mB005Chart.invalidate();
		}

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		// Parses device replies that are longer than 14 bytes and start with 0x77. A reply with
		// 0xff in bytes 1 to 9 and 0x65 in byte 19 marks the end of the history. Any other reply
		// carries up to two records, in bytes 1 to 9 and bytes 10 to 18, and a record whose first
		// byte is 0xff is skipped.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				final byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");

				if (value != null && value.length > 14 && value[0] == 0x77) {

					if (value[1] == (byte) 0xff && value[2] == (byte) 0xff && value[3] == (byte) 0xff && value[4] == (byte) 0xff
							&& value[5] == (byte) 0xff && value[6] == (byte) 0xff && value[7] == (byte) 0xff && value[8] == (byte) 0xff && value[9] == (byte) 0xff
							&& value.length > 19 && value[19] == (byte) 0x65) {

						// The end marker is handled on the UI thread, and isCommandEnd makes a
						// repeated marker do nothing until the next request command.
						runOnUiThread(new TimerTask() {

							@Override
							public void run() {
								if (isCommandEnd) {
									isCommandEnd = false;
									return_getHistoryHRV();
								}
							}
						});
					} else {

						if (value[1] != (byte) 0xff) {
							PPGData ppg = new PPGData();
							Calendar c = Calendar.getInstance();
							// Each date field goes through Util.ConvertBCD2Decimal; the year is
							// offset by 2000, and 1 is subtracted from the month because Calendar
							// months are zero-based.
							int year = 2000 + Util.ConvertBCD2Decimal((byte) (value[1] & 0xff));
							int month = (Util.ConvertBCD2Decimal((byte) (value[2] & 0xff)) - 1);
							int day = Util.ConvertBCD2Decimal((byte) (value[3] & 0xff));
							int hour = Util.ConvertBCD2Decimal((byte) (value[4] & 0xff));
							int minute = Util.ConvertBCD2Decimal((byte) (value[5] & 0xff));

							c.set(year, month, day, hour, minute);

							// Measurements are unsigned bytes; masking with 0xff turns byte 0xC8
							// into 200 instead of -56.
							int hr = value[6] & 0xff;
							int hrv = value[7] & 0xff;
							int fatigue = value[8] & 0xff;
							int va = value[9] & 0xff;
							ppg.setTime(c);
							ppg.setHr(hr);
							ppg.setHrv(hrv);
							ppg.setFatigue(fatigue);
							ppg.setVa(va);


							// Records are only stored here; they reach the screen once the end
							// marker triggers return_getHistoryHRV.
							DBHelper.getDbHelper(PPG2Activity.this).addPPGData(ppg);
						}

						// The second record needs at least 19 bytes, because it uses bytes 10 to
						// 18.
						if (value.length > 18 && value[10] != (byte) 0xff) {
							PPGData ppg = new PPGData();

							Calendar c = Calendar.getInstance();
							int year = 2000 + Util.ConvertBCD2Decimal((byte) (value[10] & 0xff));
							int month = (Util.ConvertBCD2Decimal((byte) (value[11] & 0xff)) - 1);
							int day = Util.ConvertBCD2Decimal((byte) (value[12] & 0xff));
							int hour = Util.ConvertBCD2Decimal((byte) (value[13] & 0xff));
							int minute = Util.ConvertBCD2Decimal((byte) (value[14] & 0xff));

							c.set(year, month, day, hour, minute);

							int hr = value[15] & 0xff;
							int hrv = value[16] & 0xff;
							int fatigue = value[17] & 0xff;
							int va = value[18] & 0xff;

							ppg.setTime(c);
							ppg.setHr(hr);
							ppg.setHrv(hrv);
							ppg.setFatigue(fatigue);
							ppg.setVa(va);
							DBHelper.getDbHelper(PPG2Activity.this).addPPGData(ppg);
						}
					}
				}
			}
		}
	};
	Runnable dialogWatchDog = new TimerTask() {

		@Override
		public void run() {
			// Clears every pending callback on the UI handler and every message queued for the
			// network thread, then closes the progress dialog; it serves both the device history
			// request and file reads.
			ui_handler.removeCallbacksAndMessages(null);
			handler.removeCallbacksAndMessages(null);
			if (mDialog != null && !isDestroyed()) {
                mDialog.dismiss();
            }
			mDialog = null;

		}
	};

	Runnable runnable_readFile = new Runnable() {

		@Override
		public void run() {

			// Runs on a worker thread started by displayPPGData, with three outcomes: no file path
			// clears the chart, a missing file only closes the dialog, and a readable file fills
			// historyList.
			if (data.getFile() != null && !data.getFile().equals("")) { // 说明历史文件存在
				File file = new File(data.getFile());
				DataInputStream reader = null;
				if (!file.exists()) { runOnUiThread(new TimerTask() {

					@Override
					public void run() {
						if (mDialog != null && !isDestroyed()) {
                            mDialog.dismiss();
                        }
						mDialog = null;
						ui_handler.removeCallbacksAndMessages(null);
					}
				});}else {
					try {
						// Leftover samples from the previous record are cleared, and the chart is
						// redrawn on the UI thread.
						if (historyList.size() != 0) {
							historyList.clear();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mB005Chart.invalidate();

								}
							});

						}
						reader = new DataInputStream(new FileInputStream(file));

						while (true) {
							String line = reader.readLine();

							if (line == null) {
                                // End of file is signalled by throwing EOFException, which routes
                                // a completed read to return_readHistoryFile through the catch
                                // below.
                                throw new EOFException("");
                            }

							// One integer per line, with surrounding spaces trimmed; a line that
							// does not parse ends in the generic catch, so the chart is not
							// updated but the dialog below still closes.
							int val = Integer.parseInt(line.trim());

							if(data.getDeviceType().toLowerCase().equals("b005")) {
								// Samples from a b005 device are negated before the bounds are
								// tracked.
								val = -val;
							}
							// The bounds start at max 1 and min 0, and a value that raises the max
							// is never compared with the min. For example, 5, 3, -2 gives max 5
							// (since 5 > 1), then min 3 (since min was still 0), then min -2.
							if (val > maxValue) { // 记录最大值
								maxValue = val;

							} else {
								if (val < minValue || minValue == 0) // 记录最小值
                                {
                                    minValue = val;
                                }
							}

							historyList.add(val);

						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (EOFException e) {

						runOnUiThread(new TimerTask() {

							@Override
							public void run() {

								return_readHistoryFile();
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Runs after every outcome of the read, closing the dialog even when the read
					// failed.
					runOnUiThread(new TimerTask() {

						@Override
						public void run() {
							if (mDialog != null && !isDestroyed()) {
								mDialog.dismiss();
							}
							mDialog = null;
						}
					});
				}
			} else { // 历史文件不存在
				runOnUiThread(new TimerTask() {

					@Override
					public void run() {
						mB005Chart.setList(null);
						mB005Chart.invalidate();
						if (mDialog != null && !isDestroyed()) {
                            mDialog.dismiss();
                        }
						mDialog = null;
						ui_handler.removeCallbacksAndMessages(null);
					}
				});
			}
		}
	};


	/**
	 * Runs on the UI thread after a complete read. It passes the bounds and samples to the chart,
	 * widens the chart to actualWidthRequired, closes the dialog and clears ui_handler's
	 * callbacks, which also cancels the watchdog.
	 */
	private void return_readHistoryFile() {

		if (historyList.size() != 0) {

			mB005Chart.setMaxValue(maxValue);
			mB005Chart.setMinValue(minValue);
			mB005Chart.setList(historyList);
			PercentLinearLayout.LayoutParams params = (PercentLinearLayout.LayoutParams)mB005Chart.getLayoutParams();
			params.width = mB005Chart.actualWidthRequired;
			mB005Chart.setLayoutParams(params);
		}


		if (mDialog != null && !isDestroyed()) {
            mDialog.dismiss();
        }
		mDialog = null;

		mB005Chart.invalidate();

		ui_handler.removeCallbacksAndMessages(null);

	}

	//显示文本及图形
	private void displayTextAndGraphic(PPGData ppg) {
		// The HRV branch sets the proposal text from scratch, then fatigue and VA append to it, so
		// this order decides the paragraph's order. For example, HRV 40 takes the third branch
		// (ppg_str3, colour 3, proposal_str2).
		hrv_tv1.setText(ppg.getHrv() + "");
		hrv_scoreIV.setScore(ppg.getHrv());
		if (ppg.getHrv() < 26) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str5));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str1));
			tv_proposal.append("\n");
		} else if (ppg.getHrv() < 37) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str4));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str2_1));
			tv_proposal.append("\n");
		} else if (ppg.getHrv() < 55) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str3));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str2));
			tv_proposal.append("\n");
		} else if (ppg.getHrv() >= 55) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str2));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str3));
			tv_proposal.append("\n");
		}

		fatigue_tv1.setText(ppg.getFatigue() + "");
		fatigue_scorebarIV.setScore(ppg.getFatigue());
		// A fatigue value outside 0 to 100 matches no branch, so its label and colours keep their
		// previous values.
		if (ppg.getFatigue() >= 0 && ppg.getFatigue() < 25) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str2));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str4));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
		} else if (ppg.getFatigue() >= 25 && ppg.getFatigue() < 50) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str3));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str5));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
		} else if (ppg.getFatigue() >= 50 && ppg.getFatigue() < 75) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str4));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str5));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
		} else if (ppg.getFatigue() >= 75 && ppg.getFatigue() <= 100) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str5));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str6));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
		}

		rl_proposal.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (ppg.getVa() == 0) {
			rl_va.setVisibility(View.GONE);
		}else if(ppg.getVa() == 1){
			tv_va1.setText("I");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level1));
			rl_va.setVisibility(View.VISIBLE);
		}else if (ppg.getVa() == 2) {
			tv_va1.setText("II");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level2));
			rl_va.setVisibility(View.VISIBLE);
		}else if (ppg.getVa() == 3) {
			tv_va1.setText("III");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level3));
			rl_va.setVisibility(View.VISIBLE);
		}else if (ppg.getVa() == 4) {
			tv_va1.setText("IV");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level4));
			rl_va.setVisibility(View.VISIBLE);
		}else if (ppg.getVa() == 5) {
			tv_va1.setText("V");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level5));
			rl_va.setVisibility(View.VISIBLE);
		}else if (ppg.getVa() == 6) {
			tv_va1.setText("VI");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level6));
			rl_va.setVisibility(View.VISIBLE);
		}
		// The numeral now in tv_va1 is formatted into the last proposal line.
		tv_proposal.append(String.format(getResources().getString(R.string.PPG2_proposal_str7),tv_va1.getText()));
		tv_proposal.setVisibility(View.VISIBLE);

	}
	// 按子项高度之和设置容器高度
	public void setListViewHeightBasedOnChildren(ViewGroup listView) {
		// Measures each child with spec 0 (UNSPECIFIED) and sets the container height to their sum
		// plus 60 pixels; for example, children of 100 and 200 give 360.
		int totalHeight = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			View listItem = listView.getChildAt(i);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + 60;
		listView.setLayoutParams(params);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only a grant of WRITE_EXTERNAL_STORAGE is acted on, by running the v_clickMe branch of
		// onClick, which starts MeasurementActivity.
		if(grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onClick(v_clickMe);
			}
		}
	}
}
