/*
 * Collects an account (phone number or email), a verification code and a password typed twice,
 * then requests the code and submits the registration. Both requests are Messages handed to the
 * network handler of MyApplication.handlerThread, with network_handle as obj. network_handle.Run
 * reads request_code and http_return from a Bundle and posts the server's msgCode as a string to
 * handler. handler dismisses the progress dialog and passes the code to showResult, which maps
 * known codes to strings and closes the screen only after a successful registration. When
 * MyApplication.mLanguageUtils.getLanguage() returns 1, the account goes out as phone with a
 * country-code prefix; otherwise it goes out as userEmail.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,EditTextWithDelete.onMyFocusChangeListener {
	
	/**
	 * Static, so the value set in onCreate stays for later instances in the same process. It is
	 * what getSmsCode() passes as reqType.
	 */
	private static String KEY_smstype = "zc";

	private static final String TAG = "RegisterActivity";
    Button bt_getCounrtyCode;


	private Button bt_getSmsCode;




	private EditTextWithDelete et_registe_confimpwd;
	private EditTextWithDelete et_registe_email;
	private EditTextWithDelete et_registe_phone;
	private EditTextWithDelete et_registe_pwd;
	
	
	private ProgressDialog progressDialog;
	private String phone;
	private CountDownTimer downTimer;


	private SharePrefenceUtils spUtils;
	private RelativeLayout relativeLayout_account, relativeLayout_smsCode,
			relativeLayout_pwd, relativeLayout_confimPwd;
	
	/**
	 * Every msg.obj it receives is a String built in network_handle. The isDestroyed check avoids
	 * dismissing the dialog of an activity that has already been destroyed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String code = msg.obj.toString();
			if (!isDestroyed()) {
				progressDialog.dismiss();
			}
			showResult(code);
		}
	};

    /**
     * Read from the launching intent, with false as the default. It decides whether returning from
     * this screen opens LoginActivity first.
     */
    boolean isLogin;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		Locale locale = getResources().getConfiguration().locale; //zh-rCN
		String language = locale.getLanguage();
		// Example: a zh_CN locale gives "zh" and keeps "zc", while en_US gives "en" and switches
		// it to "en_zc".
		if (!language.equals("zh")) {
			KEY_smstype = "en_zc";
		} 
         isLogin =getIntent().getBooleanExtra("isLogin", false);
                	spUtils = new SharePrefenceUtils(this,
				SharePrefenceUtils.SP_NAME);
		// 初始化控件
		initView();
		
	}


	
	private void initView() {

		bt_getCounrtyCode= (Button) findViewById(R.id.bt_getCountryCode);
		bt_getCounrtyCode.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Signing));
		
		TextView tv_phone=(TextView) findViewById(R.id.register_tv_phone);
		et_registe_confimpwd = (EditTextWithDelete) findViewById(R.id.editText_register_confimpwd);

		et_registe_email = (EditTextWithDelete) findViewById(R.id.editText_register_email);
		et_registe_phone = (EditTextWithDelete) findViewById(R.id.editText_register_phone);
		et_registe_pwd = (EditTextWithDelete) findViewById(R.id.editText_register_pwd);

		findViewById(R.id.button_toregister).setOnClickListener(this);

		findViewById(R.id.tv_returnlogin).setOnClickListener(this);
		bt_getSmsCode = (Button) findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);
		
		relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_register_ed_account);
		relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_register_ed_smscode);
		relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_register_ed_pwd);
		relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_register_ed_confim_pwd);
		
		
		// Only the label and hint change. The input is still read from et_registe_phone and sent
		// as userEmail in this mode.
		if(MyApplication.mLanguageUtils.getLanguage()!=1){
			tv_phone.setText(R.string.email);
			et_registe_phone.setHint(R.string.email);
		}
		
		//监听输入框的焦点
		et_registe_confimpwd.setFocusChangeListener(this);
		et_registe_email.setFocusChangeListener(this);
		et_registe_phone.setFocusChangeListener(this);
		et_registe_pwd.setFocusChangeListener(this);
		et_registe_phone.requestFocus();

	}

	private void register() {
		phone = et_registe_phone.getText().toString().trim();
		// Turns a leading plus into 00, e.g. "+44" becomes "0044", which register later joins as
		// "0044-" followed by the number.
		String countryCode=bt_getCounrtyCode.getText().toString().replace("+","00");

		// The verification code comes from et_registe_email, the field that onFocusChange ties to
		// the SMS code row.
		String smsCode = et_registe_email.getText().toString().trim();
		String pwd = et_registe_pwd.getText().toString().trim();
		String confimPwd = et_registe_confimpwd.getText().toString().trim();

		// Checks run in order: all four fields non-empty after trimming, then password equal to
		// the confirmation. Only then is a request sent.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)
				|| TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confimPwd)) {
			Toast.makeText(RegisterActivity.this,
					getResources().getString(R.string.fill_all_info),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!pwd.equals(confimPwd)) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.sure_psd_same),
						Toast.LENGTH_SHORT).show();
			} else {
				// Shown before the request. Only handler dismisses it, when a reply message
				// arrives.
				progressDialog.show();

				if (MyApplication.mLanguageUtils.getLanguage() == 1) {
					registerBySmsCode(countryCode+"-"+phone, pwd, smsCode);
				} else {
					registerBySmsCode(phone, pwd, smsCode);
				}
			}
		}
	}

	/**
	 * True after a registration request and false after a code request. showResult closes the
	 * screen on code "1" only while it is true, so a "1" answering a code request leaves the form
	 * open.
	 */
	boolean isReigster=false;

    /**
	 * 发送注册的请求
	 * @param phone
	 * @param password
	 * @param smsCode
     */
	public void registerBySmsCode(String phone, String password,
			String smsCode) {
		// Set before the message is handled, so a reply that comes back during the call below
		// already sees it.
		isReigster=true;
		Message msg= MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		// The request type for the network handler; network_handle switches on the reply's
		// request_code and turns case 2 into a result message.
		msg.what=2;
		msg.obj=network_handle;
		msg.setData(new Bundle());
		// The key name follows the same language check as in register, so the server gets either
		// phone or userEmail, never both.
		if (MyApplication.mLanguageUtils.getLanguage() == 1){
			msg.getData().putString("phone",phone);
		}else {
			msg.getData().putString("userEmail",phone);
		}
		msg.getData().putString("userpwd",password);
		msg.getData().putString("smsCode",smsCode);
		// Calling handleMessage directly runs it on the calling thread instead of queuing msg on
		// the handler's looper.
		MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
	}


	/**
	 *  http的回调
	 */
	ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {

		@Override
		public void Run(Bundle data) {
			// Both values come from the Bundle the network side passes back; a missing http_return
			// reads as null.
			int code = data.getInt("request_code");
			HttpReturn mReturn = (HttpReturn) data.getSerializable("http_return");

			// A null reply posts the literal "error", which showResult matches against nothing and
			// shows as is.
			if (mReturn == null) {
				Message msg = handler.obtainMessage();
				msg.obj = "error";
				handler.sendMessage(msg);
				return;
			}

			// Each handled case posts msgCode turned into a string, e.g. a code of 1015 becomes
			// "1015" and is matched in showResult.
			switch (code) {
			//获取短信验证码
			case 1:
               Message msg_sms=handler.obtainMessage();
               msg_sms.obj=""+mReturn.getMsgCode();
               handler.sendMessage(msg_sms);
				break;
			 case 2:
	            	//注册
		           	Message m= handler.obtainMessage();
		           	m.obj=""+mReturn.getMsgCode();
		           	handler.sendMessage(m);
				  break;
			//获取邮箱验证码
			case 6:
	               Message msg_code=handler.obtainMessage();
	               msg_code.obj=""+mReturn.getMsgCode();
	               handler.sendMessage(msg_code);
					break;
	         default:
				  break;
            }
			
		}
	};

    /**
	 * http回调的结果连接
	 * @param code
     */
	protected void showResult(String code) {
		String result;

		// Codes are compared as strings. Any value not listed, such as "error", is shown as its
		// own text.
		if (code.equals("1")) {
			result = getString(R.string.msgCode1);
		} else if (code.equals("2")) {
			result = getString(R.string.msgCode2);
		} else if (code.equals("1015")) {
			result = getString(R.string.msgCode1015);
		} else if (code.equals("1224")) {
			result = getString(R.string.msgCode1224);
		} else if (code.equals("1366")) {
			result = getString(R.string.msgCode1366);
		} else if (code.equals("1367")) {
			result = getString(R.string.msgCode1367);
		} else if (code.equals("1221")) {
			result = getString(R.string.msgCode1221);
		} else if(code.equals("1016")){
			result = getString(R.string.msgCode1016);
		}else if (code.equals("1368")) {
			result = getString(R.string.msgCode1368);
		} else if (code.equals("1013")) {
			result = getString(R.string.msgCode1013);
		} else if (code.equals("1012")) {
			result = getString(R.string.msgCode1012);
		} else if (code.equals("1017")) {
			result = getString(R.string.msgCode1017);
		} else {
			result = code;
		}

		Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();
		

		// Closes the screen only for a successful registration, not for a successful code request.
		if (isReigster && code.equals("1")) {
            finish();
		}
	} 

    /**
	 * 邮箱地址的校验
	 * @param email
	 * @return
     */
	private boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.matches()) {
			tag = false;
		}
		return tag;
	}

    /**
	 * 手机号码的校验
	 * @param mobiles
	 * @return
     */
	private boolean isMobileNO(String mobiles) {
		
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

    /**
	 * 密码的校验
	 * @param pwd
	 * @return
     */
	private boolean pwdFormat(String pwd) {
		Pattern p = Pattern
				.compile("^[a-zA-Z0-9]\\w{5,16}$");
		Matcher m = p.matcher(pwd);

		return m.matches();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_getCountryCode:
			getCountryCode();
			break;
		case R.id.button_to_getSmsCode:
			getSmsCode();
			break;
		case R.id.button_toregister:
			register();
			break;
		case R.id.tv_returnlogin:
			// When the screen was not opened with isLogin set, LoginActivity is started before
			// finishing, so the user still lands on a login screen.
			if(!isLogin) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			finish();

			break;
		default:
			break;
		}

	}





	private void getCountryCode() {



	}

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
         // Cleared first, so a reply of "1" to this code request does not close the screen.
         isReigster=false;
        String phone=et_registe_phone.getText().toString();
		String counrtyCode=bt_getCounrtyCode.getText().toString().replace("+","00");

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this,
                    getResources().getString(R.string.Fill_in_the_phone_number),
                    Toast.LENGTH_SHORT).show();
        } else {
                // The countdown starts before the request is sent and does not depend on the
                // reply.
                startDownTimer();

                if (MyApplication.mLanguageUtils.getLanguage() == 1) {
                    getSmsCode(counrtyCode+"-"+phone, KEY_smstype);
                } else {
                    getSmsCode(phone, KEY_smstype);
                }
        }
    }

	/***
	 * @param phone
	 * 获取短信验证码
	 */
	public void getSmsCode(String phone,String reqType) {
		// Chooses both the key and the request type from the language check: what 1 with phone or
		// what 6 with userEmail, matching cases 1 and 6 in network_handle.
		Message msg= MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		msg.setData(new Bundle());
		msg.obj=network_handle;

		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			msg.getData().putString("phone",phone);
			msg.getData().putString("reqType","cn_zc");//要验证的类型
			msg.what=1;
		} else {

			msg.getData().putString("userEmail",phone);
			msg.getData().putString("reqType","en_zc");//要验证的类型
			msg.what=6;
		}
		MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
	}


    //开始倒计时
    protected void startDownTimer() {
        // The null check and the disabled button keep a second timer from starting during the
        // countdown. onFinish sets downTimer back to null so a later request can create a new one.
        if (downTimer == null) {
            downTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, e.g. 42500 ms remaining shows 42 followed by the
                    // R.string.second text.
                    bt_getSmsCode.setText(millisUntilFinished / 1000
                            + getResources().getString(R.string.second));
                }

                @Override
                public void onFinish() {
                    bt_getSmsCode.setText(getResources().getString(
                            R.string.Get_verification_code));
                    bt_getSmsCode.setEnabled(true);
                    downTimer = null;
                }
            };
            bt_getSmsCode.setEnabled(false);
            downTimer.start();
        }
    }
	//根据控件是否获得焦点设置控件的背景颜色
	private void setFocusBackGround(RelativeLayout relativeLayout,
			boolean hasFocus) {
		// The focused row gets the menu_selector drawable, and every other row is cleared to
		// transparent.
		if (hasFocus) {
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);
		} else {
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onFocusChange(boolean hasFocus, View view) {
		// Maps each input to its surrounding row; the field with the email id belongs to the SMS
		// code row.
		switch (view.getId()) {
		case R.id.editText_register_confimpwd:
			setFocusBackGround(relativeLayout_confimPwd, hasFocus);
			break;
		case R.id.editText_register_email:
			setFocusBackGround(relativeLayout_smsCode, hasFocus);
			break;
		case R.id.editText_register_phone:
			setFocusBackGround(relativeLayout_account, hasFocus);
			break;
		case R.id.editText_register_pwd:
			setFocusBackGround(relativeLayout_pwd, hasFocus);
			break;
		default:
			break;
		}
	}

}
