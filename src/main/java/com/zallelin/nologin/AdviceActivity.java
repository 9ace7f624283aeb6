/*
 * Collects feedback text and a contact email, then submits them on a background thread through
 * NetUtils.submitAdvice, tagged with "Android" and a model name taken from the stored device type.
 * The reply's status is passed to mHandler, or "error" when there is no reply or no readable
 * status. mHandler shows the matching message and closes the screen on success.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_text,et_email;
	private SharePrefenceUtils spPrefenceUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		spPrefenceUtils = new SharePrefenceUtils(this,"zallelin_userinfo");
		initView();
	}

	private void initView(){
		findViewById(R.id.bt_advice).setOnClickListener(this);//提交按钮
		et_email = (EditText) findViewById(R.id.et_advice_email);
		et_text = (EditText) findViewById(R.id.et_advice_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.bt_advice:
			submitAdvice();
			break;

		}
	}


	/**
	 * Both fields must be non-empty, and whitespace-only text counts as filled; otherwise only the
	 * fill_all_info toast is shown and nothing is sent. The network call runs off the main thread,
	 * and its result reaches the UI only through mHandler.
	 */
	private void submitAdvice(){
		final String adviceText = et_text.getText().toString();
		final String email = et_email.getText().toString();
		final int type = spPrefenceUtils.getSpInteger("device_type");
		if(!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(adviceText)){
			new Thread(){
				public void run() {
					JSONObject object =	NetUtils.submitAdvice(adviceText, email, "Android", getTypeName(type));
					Message msg = mHandler.obtainMessage();
					if(object!=null){
						try {
							String result = object.getString("status");
							msg.obj = result;
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj = "error";
						}
					}
					else
						msg.obj = "error";
					mHandler.sendMessage(msg);
				};
			}.start();
		}else{
			Toast.makeText(this,getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper. That is why
	 * handleMessage can show toasts and call finish after the worker thread posts.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			String text = "";
			// Status "1" means success and closes the screen, "error" is set when no reply or no
			// status came back, and "1221" means the email format was rejected.
			if(result.equals("1")){
				text = getString(R.string.feedback_successful);
				Toast.makeText(AdviceActivity.this, text, Toast.LENGTH_LONG).show();
				finish();
			}
			else if(result.equals("error")){
				text = getString(R.string.feedback_failed);
			}else if(result.equals("1221")){
				text = getString(R.string.email_format_wrong);
			}
			Toast.makeText(AdviceActivity.this, text, Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Maps the stored device type to a lowercase model tag. The J080 and B018 types get a "+"
	 * suffix only when the stored device name equals the exact string checked. Any other type
	 * yields an empty string.
	 */
	private String getTypeName(int type) {
		String name = "";
		String deviceName = spPrefenceUtils.getSpString("device_name");
		switch (type) {
		case DeviceConstant.DEVICE_J064:
			name = "j064";

			break;
		case DeviceConstant.DEVICE_J055:
			name = "j055";

			break;
		case DeviceConstant.DEVICE_B005:
			name = "b005";

			break;
		case DeviceConstant.DEVICE_J080:
			name = "j080"; //gogo

			if ("J-Style GOGO+".equals(deviceName)) {
				name = "j080+";
			}
			break;
		case DeviceConstant.DEVICE_J087:
			name = "j087"; //j087

			break;
		case DeviceConstant.DEVICE_B018:
			name = "b018"; //Zallelin heart

			if ("Zallelin heart+".equals(deviceName)) {
				name = "b018+";
			}
			break;

		default:
			break;
		}
		return name;
	}
}
