package com.zallelin.nologin.utils;

import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking requests whose JSON reply the callers read themselves; run them off the main thread.
 * Each returns the reply as a JSONObject, or null when the request or the parsing failed.
 */
public class NetUtils {

	private static final String URL_UPDATE = HttpJsonUtils2.HostIp + "/ota/update";
	private static final String URL_ADVICE = HttpJsonUtils2.HostIp + "/advice/save";
	private static final String URL_PUSH = HttpJsonUtils2.HostIp + "/plan/push";
	private static final String URL_QQ_OPENID = "https://graph.qq.com/oauth2.0/me";

	/**
	 * Asks whether a newer firmware exists for the model type and the band's version. The reply
	 * has "status" and "data" {update, url, version}.
	 */
	public static JSONObject update(String type, String version) {
		FormBody body = new FormBody.Builder()
				.add("type", type)
				.add("version", version)
				.build();
		return request(new Request.Builder().url(HttpJsonUtils2.serverUrl(URL_UPDATE)).post(body).build());
	}

	/**
	 * Sends the user's feedback. The reply has "status".
	 */
	public static JSONObject submitAdvice(String content, String email, String osType, String deviceType) {
		FormBody body = new FormBody.Builder()
				.add("content", content)
				.add("email", email)
				.add("osType", osType)
				.add("deviceType", deviceType)
				.build();
		return request(new Request.Builder().url(HttpJsonUtils2.serverUrl(URL_ADVICE)).post(body).build());
	}

	/**
	 * Registers the sport plan's reminders for the push id token; the reply is not used, so the
	 * request runs on a thread of its own (SetPlanActivity calls this on the main thread).
	 */
	public static void push(String startDay, String endDay, String week, String clock, String token,
			String smsType) {
		FormBody body = new FormBody.Builder()
				.add("startDay", startDay)
				.add("endDay", endDay)
				.add("week", week)
				.add("clock", clock)
				.add("token", token)
				.add("smsType", smsType)
				.build();
		final Request request = new Request.Builder().url(HttpJsonUtils2.serverUrl(URL_PUSH)).post(body).build();
		new Thread() {
			@Override
			public void run() {
				request(request);
			}
		}.start();
	}

	/**
	 * Asks QQ for the open id of an access token. The reply, "callback( {...} );", is unwrapped to
	 * the object with "client_id" and "openid".
	 */
	public static JSONObject getQQopenID(String token) {
		HttpUrl url = HttpUrl.parse(HttpJsonUtils2.serverUrl(URL_QQ_OPENID)).newBuilder()
				.addQueryParameter("access_token", token)
				.build();
		return request(new Request.Builder().url(url).build());
	}

	/**
	 * Parses the JSON object in the reply body, which may be wrapped in other text.
	 */
	private static JSONObject request(Request request) {
		try {
			Response response = new OkHttpClient().newCall(request).execute();
			String text = response.body().string();
			int start = text.indexOf('{');
			int end = text.lastIndexOf('}');
			if (!response.isSuccessful() || start < 0 || end < start) {
				return null;
			}
			return new JSONObject(text.substring(start, end + 1));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
