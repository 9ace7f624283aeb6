package com.zallelin.nologin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread of the account requests. A message's what selects the request (1 SMS code,
 * 2 register, 3 login, 4 reset the password, 6 e-mail code), its data holds the form fields under
 * the names the server takes, and its obj is the MyRunnable that gets the reply: a Bundle with
 * "request_code" (the what) and "http_return" (the parsed reply, null when the request failed).
 */
public class ZallelinHandlerThread extends HandlerThread {

	public static final int REQUEST_SMS_CODE = 1;
	public static final int REQUEST_REGISTER = 2;
	public static final int REQUEST_LOGIN = 3;
	public static final int REQUEST_RESET_PASSWORD = 4;
	public static final int REQUEST_EMAIL_CODE = 6;

	private Handler networkHandler;

	public ZallelinHandlerThread(String name) {
		super(name);
	}

	public static abstract class MyRunnable {
		public abstract void Run(Bundle data);
	}

	public synchronized Handler getNetworkHandler() {
		if (networkHandler == null) {
			networkHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					request(msg);
				}
			};
		}
		return networkHandler;
	}

	private void request(Message msg) {
		String url;
		switch (msg.what) {
		case REQUEST_SMS_CODE:
			url = HttpJsonUtils2.CHECK_MESSAGE;
			break;
		case REQUEST_REGISTER:
			url = HttpJsonUtils2.REGISTRATION;
			break;
		case REQUEST_LOGIN:
			url = HttpJsonUtils2.LOGIN;
			break;
		case REQUEST_RESET_PASSWORD:
			url = HttpJsonUtils2.RESET_PASSWORD;
			break;
		case REQUEST_EMAIL_CODE:
			url = HttpJsonUtils2.CHECK_EMAIL;
			break;
		default:
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Bundle fields = msg.getData();
		for (String key : fields.keySet()) {
			params.add(new BasicNameValuePair(key, fields.getString(key)));
		}
		// The login reply carries the user's id in its data.
		Class<? extends HttpReturn> replyClass = msg.what == REQUEST_LOGIN ? HttpDataReturn.class : HttpReturn.class;
		HttpReturn reply = HttpJsonUtils2.doPostFormEncoded_Sync(url, params, replyClass);
		Bundle result = new Bundle();
		result.putInt("request_code", msg.what);
		result.putSerializable("http_return", reply);
		((MyRunnable) msg.obj).Run(result);
	}
}
