/*
 * Lets the user view and edit gender, birthday, height, weight and name, and saves them to shared
 * preferences, a connected BLE device and two HTTP endpoints. onCreate registers a receiver, loads
 * stored values with initData, binds the views with initView, then asks the device for its stored
 * personal data. The receiver writes the device's reply into preferences and reruns initData and
 * initView. Height and weight are kept in centimetres and kilograms, and the imperial mode
 * converts them only for the rulers. The title's right button calls rightOnclick, which runs
 * setUserInfo, posts a second request and then opens the main screen or finishes; finish writes
 * the current values back to preferences.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.DecimalScaleRulerView;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.customview.WheelDialog;
import com.zallelin.nologin.entity.UserInfo;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetUserInfoActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleRightOnclikListener {
	private static final String TAG = SetUserInfoActivity.class.getSimpleName();
	private MyCicleView cicleView;
	private Bitmap bm;
	private ImageView iv_head;
	private Button gender_men, gender_women;
	private CheckBox checkBoxGender;
	private Button bt_next;
	private TextView bt_age;
	private EditText et_userinfo_name;
	private TipsDialog headDialog;
	private TipsDialog genderDialog;
	private TipsDialog dateDialog;

	private DecimalScaleRulerView heightScaleRulerView,weightScaleRulerView;
	private DatePicker datePicker;
	private Uri headUri;
	private Uri caremaUri;
	private int dialogType;
	private SharePrefenceUtils spUtils;
	/**
	 * True when the gender checkbox is checked; it is sent as "2" in setUserInfo and as "male" in
	 * rightOnclick.
	 */
	private boolean currentGender;
	/**
	 * Birthday as yyyy-MM-dd, defaulting to 1991-01-01 in initData and replaced only by
	 * displayBirthday.
	 */
	private String currentAge;
	/**
	 * Current height in centimetres and weight in kilograms, whichever unit the rulers show.
	 */
	private int currentHeight;
	private int currentWeight;
	private int currentStep;
	private WheelDialog ageDialog;
	private WheelDialog heightDialog;
	private WheelDialog weightDialog;
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	private int deviceType;
	private boolean isShow;
	private UserInfoReceiver userInfoReceiver;
	/**
	 * A login type of 2 makes the name field non-focusable and stops the head image tap from doing
	 * anything.
	 */
	private int logintype;
	private String username;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppManager, whose stack rightOnclick checks for
		// MainFragmentActivity.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_settinguserinfo);
		// The camera writes to caremaUri; the activity may be recreated while the camera is in front.
		if (savedInstanceState != null) {
			caremaUri = savedInstanceState.getParcelable("caremaUri");
		}
		// Broadcasts to a receiver registered this way arrive on the main thread, so onReceive
		// can't run before onCreate has set spUtils and the views.
		registerFilter();
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		isShow = getIntent().getBooleanExtra("isShow", false);
		initData();
		initView();
		// Runs after initView because the reply comes back through UserInfoReceiver, which calls
		// initView again.
		getBaseInfo();
	}

	/**
	 * Sends the request only when a device exists and is connected; otherwise the stored values
	 * stay as they are.
	 */
	private void getBaseInfo() {
		if (HomeActivity.mDevice != null
				&& HomeActivity.mDevice.isConnected()) {
            HomeActivity.mDevice.sendData(SendData
							.getPersonalInformation());
		}
	}
	private void registerFilter() {
        IntentFilter filter  = new IntentFilter("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		userInfoReceiver = new UserInfoReceiver();
		registerReceiver(userInfoReceiver , filter);
	}
	class UserInfoReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            // Receives every packet the BLE service broadcasts and acts only on those whose first
            // byte is 0x42.
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (value == null) {
					return;
				}
				int commandType = value[0];
				if (commandType == 0x42) {
					boolean male= false;
					// Only a value of 1 counts as male; any other byte leaves male false.
					if (value[1] == 1) {
						male = true;
					} else {
						male = false;
					}
					// Each field is a single byte passed through ResolveData.getLowValue.
					int age = ResolveData.getLowValue(value[2]);
					int height = ResolveData.getLowValue(value[3]);
					int weight = ResolveData.getLowValue(value[4]);
					int step = ResolveData.getLowValue(value[5]);
					// Only gender, height and weight are written to preferences; the stored
					// birthday is left unchanged.
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GENDER, male);
					int distanceMode=spUtils.getSpInteger("DISTANCE_UNITMODE");
					if (distanceMode==1) {
						tv_height.setText(R.string.Height2);
						tv_weight.setText(R.string.Weight2);
					}
					// The lowercase two-character unit suffix is what getUserInt strips, so a
					// height byte of 175 is stored as "175cm" and read back as 175.
					spUtils.setSpString(SharePrefenceUtils.SP_HEIGHT, height + "cm");
					spUtils.setSpString(SharePrefenceUtils.SP_WEIGHT, weight + "kg");
					// Reloading from preferences and rebuilding the views makes the checkbox and
					// rulers show the device's values.
					initData();
					initView();
				} 
            }
		}
		
	}
	/**
	 * Loads the stored profile into the current fields and fills in defaults for empty values, so
	 * an empty height becomes "170CM" and then 170.
	 */
	private void initData() {
		currentGender = spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER);
		String age = spUtils.getSpString(SharePrefenceUtils.SP_AGE);
		String height = spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT);
		String weight = spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT);
		String step = spUtils.getSpString(SharePrefenceUtils.SP_STEP);
		logintype=spUtils.getSpInteger(SharePrefenceUtils.LOGIN_TYPE);
		username=spUtils.getSpString(SharePrefenceUtils.SP_USERNAME);
		// A missing name is replaced and written back at once, so later reads find it.
		if (TextUtils.isEmpty(username)) {
			username="Heart Beat";
			spUtils.setSpString(SharePrefenceUtils.SP_USERNAME, username);
		}
		if (TextUtils.isEmpty(weight)) {
			weight = "50KG";
		}
		if (TextUtils.isEmpty(height)) {
			height = "170CM";
		}
		if (TextUtils.isEmpty(age)) {
			age = "1991-01-01";
		}
		if (TextUtils.isEmpty(step)) {

		}
		currentAge = age;
		// strip the two-letter unit suffix
		currentHeight = getUserInt(height,2);
		currentWeight = getUserInt(weight,2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(userInfoReceiver);
	}
	
	TextView tv_height,tv_weight;
	/**
	 * Binds the views and sets up both rulers for the unit mode in DISTANCE_UNITMODE. Mode 0 uses
	 * kilograms and centimetres directly, and any other value uses pounds and tenths of a foot.
	 * initView is also called again from the receiver, so it must tolerate being rerun.
	 */
	private void initView() {
		tv_height=(TextView) findViewById(R.id.setUserInfo_tv_height);
		tv_weight=(TextView) findViewById(R.id.setUserInfo_tv_weight);
		checkBoxGender= (CheckBox) findViewById(R.id.checkbox_gender);
		checkBoxGender.setChecked(currentGender);
		checkBoxGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				currentGender=isChecked;
			}
		});
		weightScaleRulerView=(DecimalScaleRulerView) findViewById(R.id.weight_scale);

		int distanceMode=spUtils.getSpInteger("DISTANCE_UNITMODE");
		// Metric mode gives the rulers the stored kilograms and centimetres, and the listeners
		// truncate the float value to an int.
		if (distanceMode==0) {
		weightScaleRulerView.setParam(ScreenUtils.dip2px(SetUserInfoActivity.this,10), ScreenUtils.dip2px(SetUserInfoActivity.this,32), ScreenUtils.dip2px(SetUserInfoActivity.this,24), ScreenUtils.dip2px(SetUserInfoActivity.this,14), ScreenUtils.dip2px(SetUserInfoActivity.this,9), ScreenUtils.dip2px(SetUserInfoActivity.this,12));
		weightScaleRulerView.initViewParam(currentWeight,20, 220, 1);
		weightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(float value) {
				currentWeight=(int) value;
			}
		});
		heightScaleRulerView=(DecimalScaleRulerView) findViewById(R.id.height_scale);
		heightScaleRulerView.setParam(ScreenUtils.dip2px(SetUserInfoActivity.this,10), ScreenUtils.dip2px(SetUserInfoActivity.this,32), ScreenUtils.dip2px(SetUserInfoActivity.this,24), ScreenUtils.dip2px(SetUserInfoActivity.this,14), ScreenUtils.dip2px(SetUserInfoActivity.this,9), ScreenUtils.dip2px(SetUserInfoActivity.this,12));
		heightScaleRulerView.initViewParam(currentHeight, 100, 255, 1);
		heightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(float value) {
				currentHeight=(int) value;
			}
		});
		
		}else {
			tv_height.setText(R.string.Height2);
			tv_weight.setText(R.string.Weight2);
			weightScaleRulerView.setParam(ScreenUtils.dip2px(SetUserInfoActivity.this,10), ScreenUtils.dip2px(SetUserInfoActivity.this,32), ScreenUtils.dip2px(SetUserInfoActivity.this,24), ScreenUtils.dip2px(SetUserInfoActivity.this,14), ScreenUtils.dip2px(SetUserInfoActivity.this,9), ScreenUtils.dip2px(SetUserInfoActivity.this,12));
			// kilograms to pounds
			int w=Math.round(2.2046F*currentWeight);
			// The pound scale runs up to 500 so that heavy kilogram values still fit, for example
			// 220 kg becomes round(485.0) = 485 lb.
			weightScaleRulerView.initViewParam(w,20, 500, 1);
			weightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
				
				@Override
				public void onValueChange(float value) {
					// The listener converts back to kilograms and truncates: 110 lb becomes 110 ×
					// 0.4535 = 49.885, stored as 49.
					currentWeight=(int) (value*0.4535f);
				}
			});
			heightScaleRulerView=(DecimalScaleRulerView) findViewById(R.id.height_scale);
			heightScaleRulerView.setParam(ScreenUtils.dip2px(SetUserInfoActivity.this,10), ScreenUtils.dip2px(SetUserInfoActivity.this,32), ScreenUtils.dip2px(SetUserInfoActivity.this,24), ScreenUtils.dip2px(SetUserInfoActivity.this,14), ScreenUtils.dip2px(SetUserInfoActivity.this,9), ScreenUtils.dip2px(SetUserInfoActivity.this,12));
			// centimetres to tenths of a foot
			float v=Math.round(0.328*currentHeight);
			// The ruler works in whole tenths of a foot, so 170 cm gives round(55.76) = 56, drawn
			// as "5.6".
			heightScaleRulerView.setDrawValueText(v/10.0f+"");
			// The 30 and 80 bounds correspond to 3.0 ft and 8.0 ft.
			heightScaleRulerView.initViewParam(v, 30, 80, 1);
			heightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
				
				@Override
				public void onValueChange(float value) {
					// The label is redrawn on each change because the raw value is in tenths. The
					// height is converted back by truncation: 56 becomes 5.6 × 30.48 = 170.688,
					// stored as 170.
					heightScaleRulerView.setDrawValueText(value/10.0f+"");
					currentHeight=(int)(value/10.0f*30.48f);
				}
			});
		}

		MyTitleView title = (MyTitleView) findViewById(R.id.myTitleView_setuserinfo);
		title.setRightListener(this);
		// isShow comes from the launching intent and only changes the button label; the button
		// always runs rightOnclick.
		if (isShow) {
			title.setRightText(getResources().getString(R.string.Save));
		} else {
			title.setRightText(getResources().getString(R.string.Next_Step));
		}

		iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);
		bt_age=(TextView) findViewById(R.id.tv_userinfo_birthday);
		bt_age.setOnClickListener(this);
		
		Calendar c=Util.analyzeDateString2(currentAge);
		// Language code 7 shows the date as day-month-year, and every other language shows
		// year-month-day.
		if (MyApplication.mLanguageUtils.getLanguage() == 7 ) {
			bt_age.setText(Util.concateZero(c.get(Calendar.DAY_OF_MONTH))+"-"+Util.concateZero(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.YEAR));
		}else {
			bt_age.setText(c.get(Calendar.YEAR)+"-"+Util.concateZero(c.get(Calendar.MONTH)+1)+"-"+Util.concateZero(c.get(Calendar.DAY_OF_MONTH)));
		}
		
		et_userinfo_name=(EditText) findViewById(R.id.editText_userinfo_name);
		et_userinfo_name.setText(username);
		// For login type 2 the name is shown but can't be edited.
		if (logintype==2) {
			et_userinfo_name.setFocusable(false);
		}
		
		setHead();
	}
	/**
	 * Drops the last l characters and parses the rest as an int. Null input, or input no longer
	 * than l, gives 0; for example "50KG" gives 50 and "kg" gives 0. A non-numeric prefix throws
	 * NumberFormatException.
	 */
	private int getUserInt(String str,int l){
		int result=0;
		if (str==null) {
			return result;
		}
		if (str.length()>l) {
			String resultStr=str.substring(0, str.length()-l);
			result=Integer.valueOf(resultStr);
		}
		return result;
	}

	/**
	 * Uses the saved head bitmap, or the bundled drawable if there is none, wrapped in a
	 * MyCicleView drawable.
	 */
	private void setHead() {
		bm = ImageUtils.findHeadBitmap(getApplicationContext());
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.zallelin_head);
		}
		cicleView = new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target Uri so that result code 5001 can still find it after the
		// activity is recreated.
		outState.putParcelable("caremaUri", caremaUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The crop output is twice the head view's size.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 5001 crops the file the camera wrote to caremaUri, 5002 crops the Uri returned in
			// data, and 5003 reloads the head after cropping.
			case 5001:
				ImageUtils.cropImage(this, iv_head.getWidth() * 2,
						iv_head.getHeight() * 2, caremaUri,
						ImageUtils.tempUri);
				break;
			case 5002:
				ImageUtils.cropImage(this, iv_head.getWidth() * 2,
						iv_head.getHeight() * 2, data.getData(),
						ImageUtils.tempUri);
				break;
			case 5003:
				setHead();
				break;
			}
		}
	}

	/**
	 * Looks up the MediaStore DATA column for the Uri and returns null when the cursor has no
	 * rows.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Handles taps from this layout and from the head and date dialogs. Each dismiss is skipped
	 * once the activity is destroyed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_dialog_1:
			ImageUtils.openLocalImage(this);
			if (!this.isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_2:
			// A new target Uri is created before the camera opens so that onActivityResult can
			// crop it under code 5001.
			caremaUri = ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(this, caremaUri);
			if (!this.isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_3:
			if (!this.isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_userinfo_cancel:
			if (!this.isDestroyed()) {
				dateDialog.dismiss();
			}
			break;
		// The dialog closes first, then the picker's date is read.
		case R.id.button_userinfo_confim:
			if (!this.isDestroyed()) {
				dateDialog.dismiss();
			}
			displayBirthday();
			break;
		case R.id.imageView_userinfo_head:
			if (logintype!=2) {
				dialogType=4;
			}
			
			break;
		case R.id.tv_userinfo_birthday:
			showMyDialog();
			break;
		}
	}

	/**
	 * Builds a zero-padded yyyy-MM-dd string, adding 1 because DatePicker months start at 0. If
	 * DateUtil.isAfterDay rejects the date, currentAge and the label keep their old values.
	 */
	private void displayBirthday() {
			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			String age = year + "-" + DateUtil.getFormateTime(month) + "-"
					+ DateUtil.getFormateTime(day);
			if (!DateUtil.isAfterDay(age)) {
				currentAge = age;
				
				Calendar c=Util.analyzeDateString2(currentAge);
				if (MyApplication.mLanguageUtils.getLanguage() == 7 ) {
					bt_age.setText(Util.concateZero(c.get(Calendar.DAY_OF_MONTH))+"-"+Util.concateZero(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.YEAR));
				}else {
					bt_age.setText(c.get(Calendar.YEAR)+"-"+Util.concateZero(c.get(Calendar.MONTH)+1)+"-"+Util.concateZero(c.get(Calendar.DAY_OF_MONTH)));
				}
			}
	}
	
	/**
	 * Filled by setUserInfo and read by the background threads in setUserInfo and rightOnclick, so
	 * setUserInfo must run first.
	 */
	UserInfo userInfo=null;
	/**
	 * Builds userInfo from the current fields and sends the profile to the device if one is
	 * connected. It then posts the same fields to the server on a separate thread.
	 */
	private void setUserInfo() {
		deviceType=spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);

		userInfo=new UserInfo();
		boolean gender = currentGender;
		int age=20;
		// The age is derived from the birth year only when currentAge is longer than 8 characters,
		// as "1991-01-01" is; otherwise it stays 20.
		if (currentAge.length()>8) {
			if (TextUtils.isEmpty(currentAge)) {
				age = 20;
			} else {
				age = DateUtil.getBetweenYear(currentAge.split("-")[0]);
			}
		}
		
		int height = currentHeight;
		int weight = currentWeight;
		userInfo.setGender(currentGender ? 2 + "" : 1 + "");
		userInfo.setBirthday(currentAge);
		userInfo.setHeight(height + "");
		userInfo.setWeight(weight + "");
		userInfo.setUserId(spUtils.getSpString("user_id"));
		// A height of 170 gives (170 − 155.911) / 0.262 ≈ 53.8. Any height below about 166.4 cm
		// would give less than 40, so it is clamped to 40.
		float step= (height-155.911F)/0.262F;
		if (step<40) {
			step=40f;
		}
		byte[] value = SendData.setPersonalInformation(gender, age, height, weight,step);
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            HomeActivity.mDevice.sendData(value);
		}
        // The post is synchronous, so it runs off the main thread, where Android does not allow
        // network calls.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("height",userInfo.getHeight()));
				params.add(new BasicNameValuePair("birthday", userInfo.getBirthday()));
				params.add(new BasicNameValuePair("weight", userInfo.getWeight()));
				params.add(new BasicNameValuePair("gender", userInfo.getGender()));
				params.add(new BasicNameValuePair("userId", userInfo.getUserId()));
				HttpReturn result = HttpJsonUtils2.doPostFormEncoded_Sync("https://www.vendor.example/heartRate/api/rate/update",params,HttpReturn.class);
			}
		}).start();
	}
	
	/**
	 * Creates the date dialog on first use and wires its buttons to onClick. Each time it is
	 * shown, the picker is set from currentAge, with the month reduced by 1 for the picker's
	 * zero-based months.
	 */
	private void showMyDialog() {
		if (dateDialog == null) {
			dateDialog = TipsDialog.creatDateDialog(this,
					R.layout.dialog_userinfo_birthday);
			datePicker = (DatePicker) dateDialog
					.findViewById(R.id.datepicker_userinfo);
			dateDialog.findViewById(R.id.button_userinfo_cancel)
					.setOnClickListener(this);
			dateDialog.findViewById(R.id.button_userinfo_confim)
					.setOnClickListener(this);
		}
		if (currentAge.length()>8) {
			String[] ages=currentAge.split("-");
			datePicker.updateDate(Integer.valueOf(ages[0]), Integer.valueOf(ages[1])-1, Integer.valueOf(ages[2]));
		}
		dateDialog.show();
	}

	/**
	 * setCompoundDrawables needs bounds on the drawable, so they are set to its minimum size
	 * before it is placed above the button text.
	 */
	private void setDrawable(Button button, Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		button.setCompoundDrawables(null, drawable, null, null);
	}
	/**
	 * Saves the current values every time the activity finishes, with the lowercase suffixes that
	 * initData and getUserInt expect.
	 */
	@Override
	public void finish() {
		super.finish();
		spUtils.setSpBoolean(SharePrefenceUtils.SP_GENDER, currentGender);
		spUtils.setSpString(SharePrefenceUtils.SP_AGE, currentAge);
		spUtils.setSpString(SharePrefenceUtils.SP_HEIGHT, currentHeight + "cm");
		spUtils.setSpString(SharePrefenceUtils.SP_WEIGHT, currentWeight + "kg");
	}

	@Override
	public void rightOnclick() {
		setUserInfo();
		SharePrefenceUtils spUtils = new SharePrefenceUtils(
				getApplicationContext(), SharePrefenceUtils.SP_NAME);
		final String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 更新后台个人信息
				if (TextUtils.isEmpty(userInfo.getWeight())
						|| TextUtils.isEmpty(userInfo.getHeight())
						|| TextUtils.isEmpty(userInfo.getBirthday())) {
					
				} else {
					// The age is computed from the first four characters of the birthday, which is
					// the year.
					list.add(new BasicNameValuePair("age", DateUtil.getBetweenYear((userInfo
							.getBirthday()).substring(0, 4))+""));
					list.add(new BasicNameValuePair("gender", currentGender ? "male" : "female"));
					list.add(new BasicNameValuePair("stature", userInfo.getHeight() + ""));// 厘米
					list.add(new BasicNameValuePair("weight", userInfo.getWeight()
							+ ""));// 千克
					// The device ID joins Common.userInfo's device type and the stored MAC with an
					// underscore.
					list.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType() + "_" + mac));
					HttpDataReturn result = null;
					try {
						// Any exception from the post is caught, so the thread simply ends.
						result = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/heartbeatcollect/user/save", list, HttpDataReturn.class);
					} catch (Exception e) {
					}
				}
			}
		}).start();
		// If the main screen is not yet open, it is started. Otherwise a toast is shown and finish
		// also persists the edited values.
		if (!AppManager.getInstance()
				.isSpecificActivityInStack(MainFragmentActivity.class)) {
			Intent intent = new Intent(SetUserInfoActivity.this,
					MainFragmentActivity.class);
			startActivity(intent);
		}else {
			Toast.makeText(SetUserInfoActivity.this, getString(R.string.PersonalInfo_str1), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	
}
