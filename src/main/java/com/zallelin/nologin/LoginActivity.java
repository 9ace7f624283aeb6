package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ZallelinHandlerThread;

/**
 * The login screen: an account (a phone number in Chinese, else an e-mail address) and a
 * password. A login stores the user's id and login type 1, then goes on to the device choice on
 * the first run, else to the main screen.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditTextWithDelete et_account;
	private EditTextWithDelete et_password;
	private SharePrefenceUtils spUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getInstance().addActivity(this);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		et_account = (EditTextWithDelete) findViewById(R.id.editText_login_account);
		et_password = (EditTextWithDelete) findViewById(R.id.editText_login_pwd);
		// Other languages than Chinese log in with an e-mail address.
		if (MyApplication.mLanguageUtils.getLanguage() != 1) {
			((TextView) findViewById(R.id.tv_login_account)).setText(R.string.email);
			et_account.setHint(R.string.email);
		}
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_forgetpwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			login();
			break;
		case R.id.tv_login_register:
			Intent register = new Intent(this, RegisterActivity.class);
			register.putExtra("isLogin", true);
			startActivity(register);
			break;
		case R.id.tv_login_forgetpwd:
			startActivity(new Intent(this, ForgetpwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		String account = et_account.getText().toString().trim();
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}
		Handler networkHandler = MyApplication.handlerThread.getNetworkHandler();
		Message msg = networkHandler.obtainMessage();
		msg.what = ZallelinHandlerThread.REQUEST_LOGIN;
		msg.obj = network_handle;
		msg.setData(new Bundle());
		msg.getData().putString(MyApplication.mLanguageUtils.getLanguage() == 1 ? "phone" : "userEmail", account);
		msg.getData().putString("userpwd", password);
		networkHandler.handleMessage(msg);
	}

	ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {

		@Override
		public void Run(Bundle data) {
			HttpReturn mReturn = (HttpReturn) data.getSerializable("http_return");
			if (mReturn == null) {
				Toast.makeText(LoginActivity.this, getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
			} else if (mReturn.getMsgCode() == 1) {
				spUtils.setSpString(SharePrefenceUtils.SP_USER_ID, "" + ((HttpDataReturn) mReturn).getData().getId());
				spUtils.setSpInteger(SharePrefenceUtils.LOGIN_TYPE, 1);
				Class<?> next = spUtils.getSpBoolean(SharePrefenceUtils.IS_FIRST) ? MainFragmentActivity.class
						: ChoseDeviceActivity.class;
				// The first login starts the first run; later ones go to the main screen.
				spUtils.setSpBoolean(SharePrefenceUtils.IS_FIRST, true);
				startActivity(new Intent(LoginActivity.this, next));
				finish();
			} else {
				Toast.makeText(LoginActivity.this, showResult(mReturn.getMsgCode()), Toast.LENGTH_LONG).show();
			}
		}
	};

	/** The server's answer to a failed login: an unknown user, a wrong password, else its code. */
	private String showResult(int code) {
		switch (code) {
		case 1012:
			return getString(R.string.user_does_not_exist);
		case 1013:
			return getString(R.string.login_wrong_password);
		default:
			return "" + code;
		}
	}
}
