/*
 * Settings screen hosted as a fragment. It binds the bracelet options (distance unit, 12/24-hour
 * clock, wrist light and hand, restart, factory reset), the account switches and the navigation
 * buttons, and keeps them in step between shared preferences and the device held in
 * HomeActivity.mDevice. Commands go out through sendData, and the device's replies come back as
 * broadcasts to MyRecevier, which updates the stored values and the widgets. The widget listeners
 * and the receiver share isRecevier, unitMode, timeMode, enable and handType, so a reply shown on
 * screen is not sent back as a new command. The Google Fit path runs connectGoogle, then sign-in
 * and permission requests whose results return through onActivityResult, and ends by subscribing
 * to step and distance recording and inserting stored 15-minute sport slots.
 */
package com.zallelin.nologin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.MyTitleView.TitleLeftOnclikListener;
import com.zallelin.nologin.customview.MyTitleView.TitleRightOnclikListener;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ShareTools;
import com.zallelin.nologin.utils.ShareTools.ShareListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class UserinfoActivity extends Fragment implements OnClickListener,ShareListener,TitleRightOnclikListener{

    /**
     * Keys used with spUtils. DEVICE_MAC, TOKEN, qq, sit, loginType and DEVICE_TYPE are read or
     * written below.
     */
    private String DEVICE_NAME="device_name";
    private String qq="QQ";
    private String DEVICE_MAC="address";
    private String TOKEN="token";
    private String OPENID="openid";
    private String sit="sit";
    private String loginType="login_type";
	private String DEVICE_TYPE = "device_type";
	private int DEVICE_B018 = 5;
	private ShareTools shareTools;
	private Button bt_toRemind;
	
	private AlarmManager alarmManager;
	
    private String spName="zallelin_userinfo";
	private MyTitleView titleView;
	private Button bt_bondDevice;
	/**
	 * Created in onCreateView before initView, because initView reads the stored switches and
	 * modes through it.
	 */
	private SharePrefenceUtils spUtils;
	private String deviceAddress;
	private int DeviceType;
	
	/**
	 * 是否恢复出厂设置
	 */
	protected boolean isRest;

	private RadioButton rbLeft, rbRight;

	private RadioGroup radioGroup_hand;

	ShSwitchView shSwitchView;
	/**
	 * enable is 1 for wrist light on and 0 for off. handType is 0 for the right hand and 1 for the
	 * left, as set by the radio listeners and by the device reply.
	 */
	int enable = 0;
	private int handType;
	
	private ShSwitchView qqSwitch;
	private ShSwitchView wechatSwitch;
	Button btn_displaySetting;
	Button btn_photo;
	View rootView;
	Button btn_sos;
	/**
	 * Request code sent with the sign-in intent and matched in onActivityResult. Permission
	 * requests use 111 instead.
	 */
	public static final int GOOGLE_SIGN_IN = 0x1001;
	ShSwitchView shv_googleFit;
    /**
     * Set by connectGoogle and then used by signIn and the Fit calls, so those need connectGoogle
     * to have run first.
     */
    Activity activity = null;
    /**
     * Built in connectGoogle with write access to step and distance deltas. onActivityResult
     * reuses it after sign-in to check permissions.
     */
    FitnessOptions fitnessOptions;
    DataSet stepDataSet;
    DataSet distanceDataSet;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_userinfo, null);
		this.shareTools = new ShareTools(getActivity());
		shareTools.setShareListener(this);
		alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		spUtils = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		// Registered before initView because initView queries the distance unit right away, and
		// the reply must find the receiver already in place.
		registerFilter();
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView. The receiver was registered on the host
		// activity, so it is removed from there.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Re-applies the cached unit and clock modes when the fragment is shown again.
		// RadioGroup.check fires no listener when that id is already checked. A different id fires
		// the group listener, which stores the mode and sends it to the device unless isRecevier
		// is set.
		if (!hidden) {
			rg_distance.check((unitMode == 0) ? R.id.rb_unit_km : R.id.rb_unit_mile);
			rg_TimeMode.check((timeMode == 0) ? R.id.rb_timeMode_12 : R.id.rb_timeMode_24);
		}
		super.onHiddenChanged(hidden);
	}


    @Override
	public void onResume() {
		super.onResume();
		// In this method only device type "1638" makes the SOS button visible.
		if (Common.userInfo.getDeviceType().equals("1638")) {
			btn_sos.setVisibility(View.VISIBLE);
		}

		// Queries the wrist-light state only when connected. MyRecevier handles the reply (first
		// byte 59) and sets the switch and the hand buttons.
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			setValue(SendData.getHandLightStatus());
		}

		// Language code 7 from the app's language helper hides the raise-to-wake row.
		if (7 == MyApplication.mLanguageUtils.getLanguage()) {
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
		}

		// These type checks ignore case, unlike the exact matches for "1638", "1810" and
		// "1751-06".
		if (Common.userInfo.getDeviceType().toLowerCase().equals("b005")) {
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
			rootView.findViewById(R.id.ota_rl_handSwtich).setVisibility(View.GONE);
		}

		if (Common.userInfo.getDeviceType().toLowerCase().equals("b005")
		|| Common.userInfo.getDeviceType().toLowerCase().equals("1668-06")) {
			btn_displaySetting.setVisibility(View.GONE);
		}

		// Re-read on each resume, so a device chosen in the device screen is picked up when the
		// user returns here.
		deviceAddress = spUtils.getSpString(DEVICE_MAC);
		DeviceType = spUtils.getSpInteger(DEVICE_TYPE);
		bt_toRemind.setVisibility(View.VISIBLE);
        changeTitleViewDisplay();
        // Falls back to the bundled head picture when no saved head image is found. initView and
        // changeHeadView run the same steps.
        Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
		if (bm == null) {
			bm  = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		MyCicleView cicleView = new MyCicleView(bm);
		titleView.setHeadView(cicleView);
	}
	/**
	 * Finds the widgets, restores stored values into them and attaches the listeners. It ends by
	 * querying the device's distance unit, so the receiver must already be registered.
	 */
	private void initView(View rootView) {
		btn_sos = (Button) rootView.findViewById(R.id.button_sos);
		btn_sos.setOnClickListener(this);
		if ("login".equals("nologin")) {
			btn_sos.setVisibility(View.GONE);
		}
		shv_googleFit = (ShSwitchView) rootView.findViewById(R.id.shSwitchView_googleFit);
		// The Google Fit switch is restored before its listener is attached, so restoring it does
		// not start a sign-in.
		if (spUtils.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT)) {
			shv_googleFit.setOn(true);
		}
		shv_googleFit.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (isOn) {
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, true);
					// The stored slots are inserted by subscriptionData, once signed in with the
					// Fit permissions.
					connectGoogle();
				} else {
					// Turning the switch off only clears the preference. No unsubscribe or
					// sign-out happens here.
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, false);
				}
			}
		});
		btn_displaySetting = (Button) rootView.findViewById(R.id.button_displaySetting);
        btn_displaySetting.setOnClickListener(this);
		rootView.findViewById(R.id.button_googleFit).setOnClickListener(this);
		if (Common.userInfo.getDeviceType().equals("1810")
		|| Common.userInfo.getDeviceType().equals("1751-06")) {
			btn_displaySetting.setVisibility(View.GONE);
		}
		btn_photo = (Button) rootView.findViewById(R.id.button_photo);
		btn_photo.setOnClickListener(this);

		rg_distance = (RadioGroup) rootView.findViewById(R.id.rg_distance);
		rg_TimeMode = (RadioGroup) rootView.findViewById(R.id.rg_timeMode);
		// A stored 0 selects km and 12-hour. Any other value selects mile and 24-hour.
		unitMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
		timeMode = spUtils.getSpInteger("DISTANCE_TIME_MODE");
		rg_distance.check((unitMode == 0) ? R.id.rb_unit_km : R.id.rb_unit_mile);
		rg_TimeMode.check((timeMode == 0) ? R.id.rb_timeMode_12 : R.id.rb_timeMode_24);
		rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to 0 for km and 1 for mile, and persists it before
				// deciding whether to send.
				unitMode = (checkedId == R.id.rb_unit_km) ? 0 : 1;
				spUtils.setSpInteger("DISTANCE_UNITMODE", unitMode);
				// A true isRecevier means a device reply checked the button, so the flag is
				// consumed once and nothing is sent back. Otherwise the user made the change and
				// the new unit goes to the device.
				if (isRecevier) {
					isRecevier = false;
				} else {
					if (HomeActivity.mDevice != null) {
						HomeActivity.mDevice.sendData(SendData.setDistanceUnit(unitMode));
					}
				}
			}
		});

		shSwitchView = (ShSwitchView) rootView.findViewById(R.id.switchView_hand_light);
		shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				// enable is cached so the hand buttons can send the current light state along with
				// a new hand. The command carries both values.
				enable = isOn ? 1 : 0;
				byte[] value = SendData.setHandStatus(isOn, handType);
				setValue(value);
			}
		});
		radioGroup_hand = (RadioGroup) rootView.findViewById(R.id.rg_hand);

		rbRight = (RadioButton) rootView.findViewById(R.id.rb_hand_right);
		rbRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts. The button being unchecked gets isChecked
				// false and sends nothing.
				if (isChecked) {
					// Right hand is 0 and left is 1 in the command built by setHandStatus.
					handType = 0;
					byte[] value = SendData.setHandStatus(enable == 1, 0);
					setValue(value);

				}
			}
		});
		rbLeft = (RadioButton) rootView.findViewById(R.id.rb_hand_left);
		rbLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					handType = 1;
					byte[] value = SendData.setHandStatus(enable == 1, 1);
					setValue(value);
				}
			}
		});
		rootView.findViewById(R.id.bt_about_restart).setOnClickListener(this);
		rootView.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
		rootView.findViewById(R.id.bt_about_debugMode).setOnClickListener(this);

		rg_TimeMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
						// Same pattern as the distance group: 0 for 12-hour and 1 for 24-hour,
						// stored first, then sent unless the change came from a device reply.
						timeMode = checkedId == R.id.rb_timeMode_12 ? 0 : 1;
						spUtils.setSpInteger("DISTANCE_TIME_MODE", timeMode);
						if (isRecevier) {
							isRecevier = false;
						} else {
							if (HomeActivity.mDevice != null) {
								HomeActivity.mDevice.sendData(SendData.setTimeMode(timeMode));
							}
						}
					}
				});
		// Starts the reply chain: the distance-unit reply handled in MyRecevier then asks for the
		// time mode.
		getDistanceUnit();
		rootView.findViewById(R.id.button_usersetting_device_info).setOnClickListener(this);
		rootView.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
		bt_toRemind = (Button) rootView.findViewById(R.id.button_userinfo_sport);
		bt_toRemind.setOnClickListener(this);

        titleView = (MyTitleView) rootView.findViewById(R.id.myTitleView_usersetting);
        titleView.setbackground(R.drawable.userinfo_title);
		// Same view as the device-info button whose click listener was set above.
		bt_bondDevice = (Button) rootView.findViewById(R.id.button_usersetting_device_info);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable);
        // The right title action logs out through rightOnclick.
        titleView.setRightListener(UserinfoActivity.this);
        titleView.setLeftListener(new TitleLeftOnclikListener() {
			
			@Override
			public void leftOnclick() {
				// Needs the host activity's layout to contain the sliding menu with this id.
				SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				menu.toggle();
			}
		});
        titleView.setHeadViewVisable();
        Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
		if (bm == null) {
			bm  = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		MyCicleView cicleView = new MyCicleView(bm);
		titleView.setHeadView(cicleView);

        //其他登录
		boolean qqState = spUtils.getSpBoolean(qq);
		spUtils.getSpBoolean(sit);
        // The token is captured once here. A later login does not change what the QQ switch
        // listener sees until the view is rebuilt.
        final String token = spUtils.getSpString(TOKEN);
        qqSwitch = (ShSwitchView) rootView.findViewById(R.id.shSwitchView_qq);
        qqSwitch.setOn(qqState);
		qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				// With no stored token the switch state is not saved. The dialog asks whether to
				// log in, and declining turns the switch back off.
				if(token==null){
					toLoginByQQ();
				}else{
				  spUtils.setSpBoolean(qq,isOn);
				}
			}
		});
	}
	
	/**
	 * Sent whenever a device object exists. Connection state is not checked here, unlike in
	 * setValue.
	 */
	private void getDistanceUnit() {
		if (HomeActivity.mDevice != null) {
			HomeActivity.mDevice.sendData(SendData.getDistanceUnit());
		}
	}
	private void getTimeMode() {
		if (HomeActivity.mDevice != null) {
			HomeActivity.mDevice.sendData(SendData.getTimeMode());
		}
	}


    /**
     * 提示用户是否通过qq登录
     */
    protected void toLoginByQQ() {
        // OK hands off to shareTools.qqLogin. Cancel turns the QQ switch back off.
        new AlertDialog.Builder(getActivity()).setMessage("是否登录QQ").setTitle("暂未绑定QQ").
         setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true).
         setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
                 shareTools.qqLogin();

             }
         }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 qqSwitch.setOn(false);
             }
         }).create().show();

    }



    /**
	 * 开启或者关闭闹钟
	 * @param isOn
	 */
	protected void setAlarm(boolean isOn) {
		// 监控系统闹钟广播
		Intent intent =new Intent("android.intent.action.ALARM_RECEIVER");
		intent.addCategory("android.intent.category.jstylelife");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
		if (isOn) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, DateUtil.getAlarmTime(getActivity()), AlarmManager.INTERVAL_HOUR, pendingIntent);
		}else {
			alarmManager.cancel(pendingIntent);
		}
		
	}
	
	/**
	 * Reloads the head picture, falling back to the bundled image, and sets it on the title.
	 */
	public void changeHeadView() {
		Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
		if (bm == null) {
			bm  = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		MyCicleView cicleView = new MyCicleView(bm);
		titleView.setHeadView(cicleView);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Intent debugIntent = null;
		// Each branch either opens a screen through the overridden startActivity, which adds the
		// slide animation, or sends a device command.
		switch (v.getId()) {

		case  R.id.bt_about_debugMode:
			debugIntent = new Intent(getContext(), DebugModeActivity.class);
			startActivity(debugIntent);
			break;

		case R.id.bt_about_resetFactory:
			showRestDialog();
			break;
		case R.id.bt_about_restart:

			// The restart command is sent only to a connected device. isRest marks that a restart
			// or reset was requested.
			if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
				isRest = true;
				HomeActivity.mDevice.sendData(SendData.reStart());

			}
			break;

			case R.id.button_displaySetting:
				intent = new Intent(getActivity(), ScreenSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.button_photo:
				// The 16-byte photo command is sent whenever a device object exists, but the photo
				// screen opens either way.
				byte[] command = new byte[16];
				if (HomeActivity.mDevice != null) {
				command[0] = (byte)0x90;
				command[1] = (byte)0x01;
				// checksum byte
				command[15] = (byte)0x91;
				HomeActivity.mDevice.sendData(command);
			}
			debugIntent = new Intent(getContext(), Photo2Activity.class);
			startActivity(debugIntent);
			break;
			case R.id.button_sos:
			intent = new Intent(getActivity(), SOSActivity.class);
			startActivity(intent);
			break;
        case R.id.button_userinfo_set:
        	intent = new Intent(getActivity(), SetUserInfoActivity.class);
        	intent.putExtra("isShow", true);
			startActivity(intent);
        	break;
			case R.id.button_userinfo_sport:
				Intent sport = new Intent(getActivity(), RemindActivity.class);
				startActivity(sport);
				break;
			case R.id.button_usersetting_device_info:
				intent = new Intent(getActivity(), ChoseDeviceActivity.class);
				intent.putExtra("isShow", true);
				intent.putExtra("next", "next");
				startActivity(intent);
				break;

			default:
				break;
		}
	}


	@Override
	public void ShareSuccess(String userName,String headUrl) {

	}
	@Override
	public void ShareFailed() {

	}


	@Override
	public void rightOnclick() {
		// Stores login type 0 before leaving, so changeTitleViewDisplay shows that state on the
		// next visit. The cast requires the host to be MainFragmentActivity, and the host is
		// finished after LoginActivity starts.
		spUtils.setSpInteger(loginType, 0);
		((MainFragmentActivity)getActivity()).removeFrangment();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
    private void changeTitleViewDisplay() {
		// Reads the stored login type. titleView decides how each value is shown.
		int login=spUtils.getSpInteger(loginType);
		titleView.showLoginStatus(login);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applied after every launch from this fragment, including each screen opened in onClick.
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	class MyRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// As used here, byte 0 selects the kind of reply and byte 1 carries the value. Null or
			// shorter payloads are ignored.
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] value = intent
						.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (value == null || value.length < 2) {
					return;
				}
				if (value[0] == 79) {
					// distance unit reply
					isRecevier = true;
					spUtils.setSpInteger("DISTANCE_UNITMODE", value[1]);
					// If the group already shows this value, check fires no listener, so the flag
					// is cleared now. Left set, it would swallow the user's next change. Example:
					// unitMode 0 with reply 0 clears it, while reply 1 keeps it until the listener
					// consumes it.
					if (unitMode == value[1]) {
						isRecevier = false;
					}
					rg_distance.check((value[1] == 0) ? R.id.rb_unit_km : R.id.rb_unit_mile);
					// Chains the time-mode query after the unit reply, so both replies arrive in
					// that order.
					getTimeMode();
				} else if (value[0] == 56) {
					// time mode reply
					isRecevier = true;
					spUtils.setSpInteger("DISTANCE_TIME_MODE", value[1]);
					if (timeMode == value[1]) {
						isRecevier = false;
					}
					rg_TimeMode.check((value[1] == 0) ? R.id.rb_timeMode_12 : R.id.rb_timeMode_24);
				} else if (value[0] == 59 && value.length >= 3) {
					// hand light status reply
					enable = ResolveData.getLowValue(value[1]);
					handType = ResolveData.getLowValue(value[2]);

					// The cached enable and handType are updated before these widget changes, so
					// any listener they trigger builds its command from the device's state.
					shSwitchView.setOn(enable == 1 ? true : false);
					if (handType == 0) {
						rbRight.setChecked(true);
					} else {
						rbLeft.setChecked(true);
					}
				}
			}
		}
		
	}
	/**
	 * Shared between the receiver and the two radio-group listeners. See onReceive for when it is
	 * set and cleared.
	 */
	boolean isRecevier;
	private MyRecevier receiver;
	/**
	 * Listens for the BLE data broadcast on the host activity. It is unregistered in onDestroy.
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new MyRecevier();
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Sends only to a connected device. Otherwise the command is dropped with no message.
	 */
	private void setValue(byte[] value) {
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.sendData(value);
		}
	}

	RadioGroup rg_distance;
	/**
	 * Cached distance unit, 0 for km or 1 for mile. It is compared with device replies to decide
	 * whether isRecevier stays set.
	 */
	int unitMode;

	RadioGroup rg_TimeMode;
	int timeMode;

	public void connectGoogle() {
		try {
			// Write access for step and distance deltas only. Calories are not part of these
			// options.
			fitnessOptions = FitnessOptions.builder()
					.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
					.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
					.build();
			activity = getActivity();
			// With no signed-in account the sign-in intent starts. Otherwise subscribe checks the
			// Fit permissions directly. Any exception is printed, and the switch stays on.
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account == null) {
				signIn();
			} else {
				subscribe(account, fitnessOptions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void signIn() {
		// Basic sign-in with email. The Fit permissions are requested afterwards, in subscribe.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		Intent signInIntent =mGoogleSignInClient.getSignInIntent();
		// Started on the host activity, so the result goes to the activity's onActivityResult with
		// GOOGLE_SIGN_IN.
		activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GOOGLE_SIGN_IN) {
			if (requestCode != GOOGLE_SIGN_IN) {
				return;
			}
			try {
				// After a successful sign-in, the account is read from the same intent and passed
				// on with the options from connectGoogle. A failed result or an ApiException ends
				// the flow with no message.
				GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if(googleSignInResult.isSuccess()){
					GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
					subscribe(googleSignInAccount, fitnessOptions);
				}
			} catch (ApiException e) {
			}
		} else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
			// The Fit permissions asked for in subscribe were granted.
			subscriptionData();
		}
		// Reached for every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void subscribe(GoogleSignInAccount account, FitnessOptions fitnessOptions) {
		if (account != null) {
			// Missing permissions are requested with code 111; onActivityResult subscribes once
			// they are granted.
			if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
				GoogleSignIn.requestPermissions(activity, 111, account, fitnessOptions);
			} else {
				subscriptionData();
			}
		}
	}

	private void subscribe(final DataType dataType) {
		// Subscribes the recording client to one data type for the last signed-in account. Success
		// shows a toast with the type's name, and failure is ignored.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account != null) {
			Fitness.getRecordingClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
					.subscribe(dataType)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Toast.makeText(activity, "datatype:" + dataType.getName() + " subscription OK!", Toast.LENGTH_SHORT).show();
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {

				}
			});
		}
	}


	private DataSet createDataForRequest(DataType dataType, Field field, Object values, long startTime, long endTime) {
		DataSource dataSource =
				new DataSource.Builder()
						.setAppPackageName(activity)
						.setDataType(dataType)
						.setStreamName("streamName")
						.setType(DataSource.TYPE_RAW)
						.build();
		DataSet dataSet = DataSet.create(dataSource);
		DataPoint dataPoint = dataSet.createDataPoint()
				.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
		if (dataType == DataType.TYPE_CALORIES_EXPENDED || dataType == DataType.TYPE_HEART_RATE_BPM) {
			dataPoint.getValue(field).setFloat((Float) values);
		} else {
			if (values instanceof  Integer) {
				dataPoint.setIntValues((Integer) values);
			} else {
				dataPoint = dataPoint.setFloatValues((Float)values);
			}
		}
		dataSet.add(dataPoint);
		return dataSet;
	}

	/**
	 * Subscribes steps and distance, the two types requested in fitnessOptions, then inserts the
	 * bound bracelet's stored slots.
	 */
	private  void subscriptionData() {
		subscribe(DataType.TYPE_STEP_COUNT_DELTA);
		subscribe(DataType.TYPE_DISTANCE_DELTA);
		String bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
		// Loads all rows stored for the bound bracelet's address. An empty list gives empty data
		// sets.
		ArrayList<SportData> sportDatas = DbDao.getDBdao(getContext()).queryAllData(bondAddress);
		InsertDataTask(sportDatas);
	}


	private Task<Void> insertDataToFitness(DataSet dataSet) {
		// Uses the last signed-in account. Each insert shows a toast when it completes, whether or
		// not it succeeded.
		return Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getContext()))
				.insertData(dataSet)
				.addOnCompleteListener(
						new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> task) {
								if (task.isSuccessful()) {
									// At this point, the data has been inserted and can be read.
									Toast.makeText(getActivity(), "Data insert was successful!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "There was a problem inserting the dataset.", Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	private void InsertDataTask(ArrayList<SportData> datas) {
		// The three sources share one stream name and differ only by data type.
		DataSource ds_step = new DataSource.Builder()
				.setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.setStreamName(" - step count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSource ds_distance = new DataSource.Builder()
				.setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_DISTANCE_DELTA)
				.setStreamName(" - step count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSource ds_calories = new DataSource.Builder()
				.setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_CALORIES_EXPENDED)
				.setStreamName(" - step count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSet result_step = DataSet.create(ds_step);
		DataSet result_distance = DataSet.create(ds_distance);
		DataSet result_calories = DataSet.create(ds_calories);
		for (int i = 0; i < datas.size(); i++) {
			SportData data = datas.get(i);
			// A slot's start is the date's millis plus the offset from getTimeLong, and each slot
			// lasts 900000 ms, which is 15 minutes. Example: date D with an offset of 3600000
			// gives start D+3600000 and end D+4500000.
			long start = DateUtil.getDateLong(data.getDate()) + DateUtil.getTimeLong(data.getTime_bucket());
			long end = start + 900000;
			try{
				DataPoint step = result_step.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
				step.getValue(Field.FIELD_STEPS).setInt(data.getSteps());
				result_step.add(step);
				DataPoint distance = result_distance.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
				distance.getValue(Field.FIELD_DISTANCE).setFloat(data.getDistance() > 5000 ? 7000 : data.getDistance());
				result_distance.add(distance);
				DataPoint calaries = result_calories.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
				// Calories above 500 are written as 500.
				calaries.getValue(Field.FIELD_CALORIES).setFloat((data.getCalorie() > 500 ? 500 : data.getCalorie()));
				result_calories.add(calaries);
			} catch (Exception e) {
				// A slot that fails to build is logged with its local start and end times and then
				// skipped. The data sets may already hold the points added for that slot before
				// the failure. Calendar months count from 0, hence the +1.
				Calendar c_start = Calendar.getInstance();
				c_start.setTimeInMillis(start);
				String strStart = String.format("%d-%d-%d %d:%d", c_start.get(Calendar.YEAR), c_start.get(Calendar.MONTH) + 1, c_start.get(Calendar.DATE), c_start.get(Calendar.HOUR_OF_DAY), c_start.get(Calendar.MINUTE));
				Calendar c_end = Calendar.getInstance();
				c_end.setTimeInMillis(end);
				String strEnd = String.format("%d-%d-%d %d:%d", c_end.get(Calendar.YEAR), c_end.get(Calendar.MONTH) + 1, c_end.get(Calendar.DATE), c_end.get(Calendar.HOUR_OF_DAY), c_end.get(Calendar.MINUTE));
				Log.e("step", "steps:" + data.getSteps() + "start:" + strStart + "end:" + strEnd);
			}
		}
		insertDataToFitness(result_step);
	}

    private void showRestDialog() {
		new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.Restore_factory_tips)).setTitle(getActivity().getString(R.string.Restore_factory)).
				setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Acts only on a connected device. Local data for the bound address and
						// all GPS track, track detail, heart-rate/blood-pressure and PPG rows are
						// deleted before the reset command goes out. Cancel does nothing.
						if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
							isRest = true;
							String bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
							DbDao.getDBdao(getContext()).deleteData(bondAddress);
							SportDetailDao sportDetailDao = new SportDetailDao(getContext());
							sportDetailDao.deleteData(bondAddress);
							DBHelper helper = DBHelper.getDbHelper(getContext());
							helper.deleteGpsTracks();
							helper.deleteGpsTrackDetails();
							helper.deleteHrAndBp();
							helper.deletePPGDatas();
							HomeActivity.mDevice.sendData(SendData.resetFactoryMode());
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
}
