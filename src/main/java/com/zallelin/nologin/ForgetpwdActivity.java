/*
 * Drives a password-reset screen: the user enters an account (a phone number when the language
 * setting is 1, otherwise an email), a verification code typed into et_email, and a new password
 * twice. getSmsCode and forgetPwdBySmsCode build Bundles for the shared network handler, each with
 * network_handle as the reply callback. That callback turns the HttpReturn into a string result
 * code and posts it to handler. handler dismisses the progress dialog and calls showResult, which
 * either shows a toast and finishes on "1" or shows a mapped error toast. A 60-second
 * CountDownTimer keeps the get-code button disabled between requests.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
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

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 *
 */
public class ForgetpwdActivity extends BaseActivity  implements View.OnClickListener ,EditTextWithDelete.onMyFocusChangeListener{
	private EditTextWithDelete	et_account;	// 账号输入框
	private EditTextWithDelete   et_oldPwd;		// 密码输入框
	private ProgressDialog progressDialog;		// 等待框
	private EditTextWithDelete   et_newPwd;		//密码输入框
	private CountDownTimer downTimer;			//验证码倒计时
	private Button				bt_getSmsCode;
	/**
	 * Starts as "cn_zh". onCreate replaces it with KEY_smstype_en when the device locale's
	 * language is not "zh", and getSmsCode() passes it only on the language-1 path.
	 */
	private static String KEY_smstype = "cn_zh";
	private static String KEY_smstype_en = "en_zh";
	private EditTextWithDelete	et_email;
	private RelativeLayout		relativeLayout_account;
	private RelativeLayout		relativeLayout_smsCode;
	private RelativeLayout		relativeLayout_pwd;
	private RelativeLayout		relativeLayout_confimPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_forgetpwd);
    	// Reads the system locale, not MyApplication.mLanguageUtils, so this choice and the
    	// phone/email choice below can differ.
    	Locale myLocale = this.getResources().getConfiguration().locale;
		String language_sel = myLocale.getLanguage();
		if(!language_sel.equals("zh")){
			KEY_smstype = KEY_smstype_en;
		}
    	initView();
	}
	/**
	 * 初始化视图
	 */
	Button bt_getCountryCode;
	private void initView() {
		bt_getCountryCode = (Button) findViewById(R.id.bt_getCountryCode_findpsd); 		//获取国家代码按钮
		bt_getCountryCode.setOnClickListener(this);

		progressDialog=new ProgressDialog(this);
		// Back cannot close the dialog. Only handler's dismiss removes it once a result arrives.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Find_Passwording));

		et_account=(EditTextWithDelete) findViewById(R.id.editText_findpwd_phone);  			// 手机号文本
		et_account.requestFocus();

		et_email=(EditTextWithDelete) findViewById(R.id.editText_findpwd_email);
		et_newPwd=(EditTextWithDelete) findViewById(R.id.editText_findpwd_newpwd); 	// 新密码输入框
		et_oldPwd=(EditTextWithDelete) findViewById(R.id.editText_findpwd_oldpwd); 	// 密码输入框
		TextView tv_phone = (TextView) findViewById(R.id.forgetpwd_tv);
		// Any language value other than 1 relabels the account field as email. The same test picks
		// the "phone" or "userEmail" bundle key later.
		if (MyApplication.mLanguageUtils.getLanguage() != 1)
		{
			tv_phone.setText(R.string.email);
			et_account.setHint(R.string.email);;
		}

		findViewById(R.id.button_findpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPwd();
			}
		});

		bt_getSmsCode=(Button)findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);
		relativeLayout_account =(RelativeLayout)findViewById(R.id.rl_findpwd_ed_account);
		relativeLayout_smsCode =(RelativeLayout)findViewById(R.id.rl_findpwd_ed_smscode);
		relativeLayout_pwd =(RelativeLayout)findViewById(R.id.rl_findpwd_ed_pwd);
		relativeLayout_confimPwd =(RelativeLayout)findViewById(R.id.rl_findpwd_ed_confimpwd);
		// Each field reports focus to onFocusChange, which highlights the row layout that wraps
		// it.
		et_newPwd.setFocusChangeListener(this);
		et_email.setFocusChangeListener(this);
		et_account.setFocusChangeListener(this);
		et_oldPwd.setFocusChangeListener(this);
	}
	/**
	 * The first char must be a letter or digit, then 5 to 16 word chars (letters, digits,
	 * underscore), so lengths run from 6 to 17. "abc123" matches; "_abc12" fails on its first
	 * char.
	 */
	private boolean pwdFormat(String pwd) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	/*
	 * 找回密码验证
	 */
	protected void findPwd() 
	{
		// The button text's "+" becomes "00", so "+86" gives "0086". The code is prepended only on
		// the language-1 path.
		String contry_code=bt_getCountryCode.getText().toString().replace("+", "00");
		String account=et_account.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String oldpwd=et_oldPwd.getText().toString();
		String newpwd=et_newPwd.getText().toString();

		// Account and code are trimmed, but both passwords are checked exactly as typed, so
		// surrounding spaces count against the format and the equality test.
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(email)||TextUtils.isEmpty(oldpwd)||TextUtils.isEmpty(newpwd))
		{
			Toast.makeText(ForgetpwdActivity.this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}

		if(!pwdFormat(oldpwd))
		{
			Toast.makeText(ForgetpwdActivity.this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		// et_oldPwd holds the first entry and et_newPwd the confirmation. Both must match before
		// anything is sent.
		if(!oldpwd.equals(newpwd))
		{
			Toast.makeText(ForgetpwdActivity.this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
			return;
		}
		// Language 1 sends "0086-13800000000" style accounts as "phone". Otherwise the raw account
		// goes as "userEmail". The trimmed et_email text is sent as the smsCode value.
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			forgetPwdBySmsCode(contry_code+"-"+account, newpwd,email);
		}else {
			forgetPwdBySmsCode( account, newpwd, email);
		}

		// Shown after the request is handed off. It stays up until handler receives a result from
		// network_handle.
		progressDialog.show();
	}

	/*
	 * 处理找回密码结果
	 */
	protected void showResult(String result) 
	{
		// Codes not listed below leave msg unchanged, so the toast shows no mapped text.
		String msg="";
		if(result.equals("1"))
		{
			msg=getResources().getString(R.string.find_pwd_successful);
			Toast.makeText(ForgetpwdActivity.this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			if(result.equals("2"))
			{
				msg=getResources().getString(R.string.find_pwd_failed);
			}
			else if(result.equals("1369"))
			{
				msg=getResources().getString(R.string.Authentication_code_expired);
			}else if(result.equals("1012"))
			{
				msg=getResources().getString(R.string.user_does_not_exist);
			}else if(result.equals("error"))
			{
				msg=getResources().getString(R.string.connection_timeout);
			}else if (result.equals("1368")) {
				msg=getResources().getString(R.string.wrong_verification_code);
			}

			Toast.makeText(ForgetpwdActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created during activity construction with the no-argument constructor, so it uses the main
	 * thread's Looper. Results posted from network_handle therefore reach the UI on that thread.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			// Skips dismissing a dialog whose window is gone. showResult still runs afterwards.
			if(!ForgetpwdActivity.this.isDestroyed())
			{
				progressDialog.dismiss();
			}
			String result = (String) msg.obj;
			showResult(result);				//显示找回密码结果
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_getCountryCode_findpsd:
				getCountryCode();;
				break;
			case R.id.button_to_getSmsCode:
				getSmsCode();
				break;
		}
	}
	private void  getCountryCode(){
	}
	private void getSmsCode() {
		String contry_code=bt_getCountryCode.getText().toString().replace("+", "00");				//对加号转换!!!!获取国家代码
		String phone=et_account.getText().toString();												//获取账号信息   手机号
		// Unlike findPwd, the phone text is not trimmed here, so a string of spaces passes this
		// check.
		if(TextUtils.isEmpty(phone))
		{
			Toast.makeText(ForgetpwdActivity.this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before the request and runs the full 60 s whatever the server
		// answers.
		startDownTimer();
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			getSmsCode(contry_code+"-"+phone,KEY_smstype);							// 获取验证码
		}else {
			getSmsCode(phone,KEY_smstype_en);
		}
	}

	/*
	 * 获取手机或邮箱验证码
	 */
	public void getSmsCode(String phone, String reqType)
	{
		Message msg = MyApplication.handlerThread.getNetworkHandler()
				.obtainMessage();
		msg.setData(new Bundle());
		// obj carries the callback the network handler reports back to. The Bundle carries the
		// request fields.
		msg.obj = network_handle;

		// The "reqType" value is fixed by the language setting: "zh" for SMS, "en_zh" for email.
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			msg.getData().putString("phone", phone);
			msg.getData().putString("reqType", "zh");
			msg.what = ZallelinHandlerThread.REQUEST_SMS_CODE;
		}else {
			msg.getData().putString("userEmail", phone);
			msg.getData().putString("reqType", "en_zh");
			msg.what = ZallelinHandlerThread.REQUEST_EMAIL_CODE;
		}
		// handleMessage is called directly rather than through sendMessage, so its body runs on
		// the calling thread instead of being queued.
		MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);

	}

	/*
	 * 通过短信验证码重置密码
	 */
	public void forgetPwdBySmsCode(String name, String newpwd, String smsCode)
	{
		Message msg=MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		msg.setData(new Bundle());
		msg.obj=network_handle;
		msg.what=ZallelinHandlerThread.REQUEST_RESET_PASSWORD;
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			msg.getData().putString("phone", name);
		}else {
			msg.getData().putString("userEmail", name);
		}

		// Both language paths send the code and the new password; only the account key differs.
		msg.getData().putString("smsCode", smsCode);
		msg.getData().putString("userpwd", newpwd);
		MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);

	}

	protected void startDownTimer() {
		// A timer that is still running blocks a new start. onFinish clears downTimer so a later
		// press can create a fresh one.
		if(downTimer==null)
		{
			downTimer=new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// With 59000 ms left, 59000/1000 = 59, so the button reads "59" followed by
					// the seconds string.
					bt_getSmsCode.setText(millisUntilFinished/1000+getResources().getString(R.string.second));
				}

				@Override
				public void onFinish() {
					bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));				//获取验证码
					bt_getSmsCode.setEnabled(true);
					downTimer=null;
				}
			};
			bt_getSmsCode.setEnabled(false);
			downTimer.start();
		}
	}
	ZallelinHandlerThread.MyRunnable network_handle=new ZallelinHandlerThread.MyRunnable() {
		@Override
		public void Run(Bundle data) {
			int code=data.getInt("request_code");
			HttpReturn mReturn=(HttpReturn) data.getSerializable("http_return");
			// No HttpReturn at all is reported as "error", which showResult maps to the
			// connection-timeout text.
			if(mReturn==null)
			{
				Message msg=handler.obtainMessage();
				msg.obj="error";
				handler.sendMessage(msg);
				return;
			}
			switch (code) {
				case ZallelinHandlerThread.REQUEST_SMS_CODE:
				case ZallelinHandlerThread.REQUEST_EMAIL_CODE:
					// 获取验证码失败时才提示
					if(mReturn.getMsgCode()!=1)
					{
						Message msg=handler.obtainMessage();
						msg.obj=""+mReturn.getMsgCode();
						handler.sendMessage(msg);
					}
					break;
				// Every reset reply is forwarded. msgCode 1 becomes "1", which makes showResult
				// finish the activity.
				case ZallelinHandlerThread.REQUEST_RESET_PASSWORD:
					Message msg=handler.obtainMessage();
					msg.obj=""+mReturn.getMsgCode();
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onFocusChange(boolean hasFocus, View view) {
		// The email field lights the code row, the new-password field the confirm row, the
		// old-password field the password row, and the phone field the account row.
		switch (view.getId()) {
			case R.id.editText_findpwd_email:
				setFocusBackGround(relativeLayout_smsCode, hasFocus);
				break;
			case R.id.editText_findpwd_newpwd:
				setFocusBackGround(relativeLayout_confimPwd, hasFocus);
				break;
			case R.id.editText_findpwd_oldpwd:
				setFocusBackGround(relativeLayout_pwd, hasFocus);
				break;
			case R.id.editText_findpwd_phone:
				setFocusBackGround(relativeLayout_account, hasFocus);
				break;
		}
	}
	/**
	 * A focused row gets the menu_selector drawable; losing focus clears it to transparent.
	 */
	private void setFocusBackGround(RelativeLayout relativeLayout, boolean hasFocus){
		if (hasFocus){
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);
		}else{
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
