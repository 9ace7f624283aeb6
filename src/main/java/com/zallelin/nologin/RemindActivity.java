/*
 * Shows a reminder-settings screen of on/off switches for calls, SMS and several messaging apps,
 * and two buttons that open the clock and activity-time alarm screens. Each switch starts from a
 * value read from shared preferences, and its listener writes the new value back under the same
 * key. The app-message switches save only while this package is among the system's enabled
 * notification listeners; otherwise the switch is turned back off and a dialog offers to open the
 * notification-listener settings. On creation the screen asks for contacts, phone-state and SMS
 * permissions one at a time, and the results callback asks for the next one.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Remind Activity
 */
public class RemindActivity extends BaseActivity implements
		View.OnClickListener {
	
	
	private MyTitleView titleView;
	
	private Button clock;
	private Button sport_remind;
	private ShSwitchView switchView_phone;
	private ShSwitchView switchView_sms;
	private ShSwitchView switchView_qq;
	private ShSwitchView switchView_wechart;

	ShSwitchView shSwitchView_facebook;
	ShSwitchView shSwitchView_whatsapp;
	ShSwitchView shSwitchView_twitter;
	ShSwitchView shSwitchView_line;
	ShSwitchView shSwitchView_which;
	private SharePrefenceUtils spUtils = null;
	// 保存的信息名字
	private String spName = "zallelin_userinfo";
	private String SP_PHONE = "zallelin_phone";
	private String SP_SMS = "zallelin_sms";
	private String SP_QQ = "zallelin_qq";
	private String SP_WECHART = "zallelin_wechart";
	private String SP_HOUR = "zallelin_hour";
	private String SP_MIN = "zallelin_min";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		// The store must exist before initView, which reads every switch's starting state from it.
		spUtils = new SharePrefenceUtils(RemindActivity.this, SharePrefenceUtils.SP_NAME);
		initView();
		// Only one permission is requested per launch, in a fixed order: if contacts is missing,
		// only contacts is asked for and the SMS switch is shown off. For example, with contacts
		// granted and phone state denied, only phone state is requested here, and SMS is requested
		// later from onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			switchView_sms.setOn(false);
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},1);
		}else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
		}else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},1);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// an interrupted request delivers empty arrays
		if (permissions.length == 0 || grantResults.length == 0) {
			return;
		}
		// Each request carries a single permission, so only the first entry is checked. All
		// requests share request code 1, so the code branches on the permission name instead. A
		// denial matches neither branch and ends the chain until the next launch.
		if(permissions[0].equals(Manifest.permission.READ_CONTACTS)&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
			if( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
			}
		}else if(permissions[0].equals(Manifest.permission.READ_PHONE_STATE)&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},1);
			}
		}
	}

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.myTitleView_remind);
		
		sport_remind = (Button) findViewById(R.id.button_remind_sport);
		sport_remind.setOnClickListener(this);

		// All stored states are read up front so each switch can be set before its listener is
		// attached.
		boolean qqState = spUtils.getSpBoolean(SP_QQ);
		boolean wechartState = spUtils.getSpBoolean(SP_WECHART);
		boolean smsState = spUtils.getSpBoolean(SP_SMS);
		boolean phoneState = spUtils.getSpBoolean(SP_PHONE);
		
		// These four switches use literal keys ending in _ENABLE rather than the key fields above.
		boolean facebookState = spUtils.getSpBoolean("FACEBOOK_ENABLE");
		boolean whatsappState = spUtils.getSpBoolean("WHATSAPP_ENABLE");
		boolean twitterState = spUtils.getSpBoolean("TWITTER_ENABLE");
		boolean lineState = spUtils.getSpBoolean("LINE_ENABLE");

		switchView_phone = (ShSwitchView) findViewById(R.id.shSwitchView_phone);
		switchView_phone.setOn(phoneState);
		switchView_sms = (ShSwitchView) findViewById(R.id.shSwitchView_sms);
		switchView_sms.setOn(smsState);
		switchView_qq = (ShSwitchView) findViewById(R.id.shSwitchView_remind_qq);
		switchView_qq.setOn(qqState);
		switchView_wechart = (ShSwitchView) findViewById(R.id.shSwitchView_remind_wechart);
		switchView_wechart.setOn(wechartState);

		// The line switch is found here, but its listener is only attached further down with the
		// other _ENABLE switches.
		shSwitchView_line = (ShSwitchView) findViewById(R.id.shSwitchView_remind_line);
		shSwitchView_line.setOn(lineState);
		
		switchView_phone
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean open) {
						// The phone and SMS switches save on every toggle, without the
						// notification-access check.
						spUtils.setSpBoolean(SP_PHONE, open);
					}
				});

		switchView_sms
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean open) {
						spUtils.setSpBoolean(SP_SMS, open);
					}
				});

		switchView_qq
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean open) {
						// isEnabled is checked on each toggle rather than once, so access granted
						// in system settings takes effect on the next toggle without reopening
						// this screen. While access is missing, the preference is left unchanged.
						if(!isEnabled()){
							enableNotifyCation(switchView_qq);
						}else{
							spUtils.setSpBoolean(SP_QQ, open);
						}
					}
				});

		switchView_wechart
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean open) {
						if(!isEnabled()){
							enableNotifyCation(switchView_wechart);
						}else{
							spUtils.setSpBoolean(SP_WECHART, open);
						}
					}
				});

		shSwitchView_twitter=(ShSwitchView)findViewById(R.id.shSwitchView_remind_twitter);
		shSwitchView_twitter.setOn(twitterState);
		shSwitchView_twitter.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener(){
			@Override
			public void onSwitchStateChange(boolean open){
				if(!isEnabled()){
					enableNotifyCation(shSwitchView_twitter);
				}else{
					spUtils.setSpBoolean("TWITTER_ENABLE",open);
				}
			}
		});

		shSwitchView_whatsapp=(ShSwitchView)findViewById(R.id.shSwitchView_remind_whatsapp);
		shSwitchView_whatsapp.setOn(whatsappState);
		shSwitchView_whatsapp.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener(){
			@Override
			public void onSwitchStateChange(boolean open){
				if(!isEnabled()){
					enableNotifyCation(shSwitchView_whatsapp);
				}else{
					spUtils.setSpBoolean("WHATSAPP_ENABLE",open);
				}
			}
		});

		shSwitchView_facebook=(ShSwitchView)findViewById(R.id.shSwitchView_remind_FACEBOOK);
		shSwitchView_facebook.setOn(facebookState);
		shSwitchView_facebook.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener(){
			@Override
			public void onSwitchStateChange(boolean open){
				if(!isEnabled()){
					enableNotifyCation(shSwitchView_facebook);
				}else{
					spUtils.setSpBoolean("FACEBOOK_ENABLE",open);
				}

			}
		});

		shSwitchView_line.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener(){
			@Override
			public void onSwitchStateChange(boolean open){
				if(!isEnabled()){
					enableNotifyCation(shSwitchView_line);
				}else{
					spUtils.setSpBoolean("LINE_ENABLE",open);
				}
			}
		});
		
		clock = (Button) findViewById(R.id.button_remind_set);
		clock.setOnClickListener(this);
	}
	/**
	 * The secure-settings key holds the enabled notification listeners as flattened component
	 * names joined by ':'.
	 */
	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	/**
	 * Remembers which switch was refused in shSwitchView_which and turns it back off before the
	 * dialog appears. Nothing is written to preferences, so the stored value stays as it was.
	 */
	void enableNotifyCation(ShSwitchView switchView){
		shSwitchView_which=switchView;
		shSwitchView_which.setOn(false,true);
		showConfirmDialog();
	}
	private void openNotificationAccess() {
		startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * OK opens the notification-listener settings screen. Cancel, or Back (the dialog is
	 * cancelable), only closes the dialog, and the switch stays off.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.enable_notifcation_tips))
				.setTitle(getString(R.string.enable_notify_title))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int id) {
						openNotificationAccess();
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
							}
						}).create().show();

	}
	/**
	 * Returns true when any entry in the listener list parses to a component in this app's
	 * package. For example, "x.y/x.y.Svc:com.zallelin.nologin/.S" is split into two names, and the
	 * second one matches. A null or empty setting, or entries that fail to parse (null component),
	 * lead to false.
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; both buttons start a new screen and leave this one on the
		// back stack.
		switch (v.getId()) {
		case R.id.button_remind_set:
			Intent intent = new Intent(RemindActivity.this,
					ClockActivity.class);
			startActivity(intent);
			break;
		case R.id.button_remind_sport:
			//启动活动时间提醒
			Intent plan = new Intent(RemindActivity.this,ActivityTimeAlarmActivity.class);
			startActivity(plan);
			break;
		default:
			break;
		}

	}

	private Dialog timeDialog;

	private TimePicker timePicker;

	private Button bt_cancle,bt_confim;

	private int saveHour,saveMin;

	private int noteType=0;
	private void showAcitvityDialog(){
		TipsDialog dialog = TipsDialog.creatTipsDialog(this,R.layout.activity_activitytime);
		dialog.show();
	}
}
