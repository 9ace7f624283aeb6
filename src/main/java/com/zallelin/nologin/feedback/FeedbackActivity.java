/*
 * Collects a feedback form of name, email, text and topics, checks it on the UI thread and posts
 * it as form-encoded fields from a background HandlerThread. Chosen topics live in
 * Common.topicList: after TopicListActivity returns they are summarised into tv_topic, the network
 * handler joins their texts into one field, and a successful reply clears the list and opens
 * FeedbackSuccessActivity. When that screen returns, the form is emptied and this activity
 * finishes. The switch writes the log-collection choice straight to Common.userInfo and saves it
 * locally, apart from any post.
 */
package com.zallelin.nologin.feedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.TopicListActivity;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.javabeans.OtaHttpReturn;
import com.zallelin.nologin.javabeans.TopicItem;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,ShSwitchView.OnSwitchStateChangeListener {
	Button btn_post;
	ShSwitchView switchView;
	EditText et_name, et_email, et_text;
	/**
	 * Request codes that onActivityResult uses to tell the success screen from the topic picker.
	 */
	private static int REQ_SUCCESS = 2, REQ_TOPIC = 3;
	
	private final static String DEFAULT_LANGUAGE = "zh";
	private final static String DEFAULT_COUNTRY = "CN";
	private final static String APPNAME = "com.zallelin.nologin";
	
	Handler network_handler;
	ArrayAdapter adapter = null;
	RelativeLayout rl_topic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	    AppManager.getInstance().addActivity(this);
		getViews();
		
		// Starting the thread makes onLooperPrepared create network_handler, which onClick needs
		// for sending.
		network_thread.start();
	}
	
	TextView tv_topic;
	
	HandlerThread network_thread = new HandlerThread("network") {
		protected void onLooperPrepared() {
			// Created inside onLooperPrepared, so the no-argument Handler binds to this thread's
			// looper and handleMessage runs off the UI thread, where the blocking post is allowed.
			network_handler = new Handler() {
				public void handleMessage(Message msgs) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appName","HeartBeat Expert"));
					params.add(new BasicNameValuePair("osType", "Android"));
					params.add(new BasicNameValuePair("name", et_name.getText()
							.toString()));
					params.add(new BasicNameValuePair("email", et_email.getText()
							.toString()));
					
					String topic="";
					getApplicationResource(getApplicationContext().getPackageManager(), APPNAME, new Locale(DEFAULT_LANGUAGE, DEFAULT_COUNTRY));
					if(Common.topicList!=null){
					// Joins topic texts with commas and no spaces, e.g. items "A" and "B" give
					// "A,B"; a null list sends an empty topic.
					for(TopicItem item:Common.topicList){
						if(!TextUtils.isEmpty(topic)){
							topic+=",";
						}
						topic+=item.text;
					}
					}
					params.add(new BasicNameValuePair("topic", topic));
					params.add(new BasicNameValuePair("content", et_text.getText()
							.toString()));
					params.add(new BasicNameValuePair("deviceType", Common.userInfo.getDeviceType()));
					final OtaHttpReturn mReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://app.example/jcloud/usercenter/opinion/save", params, OtaHttpReturn.class);
					// The reply goes back to the UI thread because return_feedback starts an
					// activity.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							return_feedback(mReturn);
						}
					});
				}
			};
		};
	};

	private static void updateResource(Resources resource, Locale locale) {
		Configuration config = resource.getConfiguration();
		config.locale = locale;
		resource.updateConfiguration(config, null);
	}
	
	/**
	 * Applies the locale to the named package's resources and returns them, or returns null when
	 * the package is not found.
	 */
	private static Resources getApplicationResource(PackageManager pm,
			String applicationName, Locale locale) {
		Resources resources = null;
		try {
			resources = pm.getResourcesForApplication(applicationName);
			updateResource(resources, locale);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return resources;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen drops the chosen topics, so a new form starts with none.
		if(Common.topicList!=null){
			Common.topicList.clear();
		}
		network_thread.interrupt();
	}

	/**
	 * A null reply or any msgCode other than 1 leaves the form as it is, with no message; the
	 * chosen topics stay until the feedback is saved.
	 */
	private void return_feedback(OtaHttpReturn mReturn) {
		if(mReturn!=null){

			if(mReturn.getMsgCode()==1){
				Common.topicList = null;
				Intent intent = new Intent(FeedbackActivity.this,FeedbackSuccessActivity.class);
				startActivityForResult(intent, REQ_SUCCESS);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Coming back from the success screen empties the form and closes it, whatever the result
		// code.
		if(requestCode==REQ_SUCCESS){
			
			et_name.setText("");
			et_email.setText("");
			et_text.setText("");
			finish();
		}else if(requestCode==REQ_TOPIC){
			// An empty list restores the placeholder string that onClick treats as no topic
			// chosen.
			if(Common.topicList.size()==0){
				tv_topic.setText(getResources().getString(R.string.new_string15));
			}else{
				// Buckets topic ids: 1 to 99 count as app, 100 to 199 as hardware, exactly 300 as
				// other, and any other id counts in none. For ids 5, 12 and 150 the text becomes
				// title1(2),title2(1); the other bucket is shown without a count.
				int app=0,hardware=0,other=0;
				for(int i=0;i<Common.topicList.size();i++){
					if(Common.topicList.get(i).id>=1&&Common.topicList.get(i).id<=99){
						app++;
					}else if(Common.topicList.get(i).id>=100&&Common.topicList.get(i).id<=199){
						hardware++;
					}else if(Common.topicList.get(i).id==300){
						other++;
					}
				}
					String str="";
					if(app!=0){
						str+=getResources().getString(R.string.feedback_title1)+"("+app+")";
					}
					if(hardware!=0){
						if(!TextUtils.isEmpty(str)){
							str+=",";
						}
						str+=getResources().getString(R.string.feedback_title2)+"("+hardware+")";
					}
					if(other!=0){
						if(!TextUtils.isEmpty(str)){
							str+=",";
						}
						str+=getResources().getString(R.string.feedback_title3);
					}
					tv_topic.setText(str);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getViews() {
		btn_post = (Button) findViewById(R.id.bt_advice);
		btn_post.setOnClickListener(this);
		
		switchView=(ShSwitchView) findViewById(R.id.feedback_switchView);
		switchView.setOn(Common.userInfo.getCollectLog());
		switchView.setOnSwitchStateChangeListener(this);

		et_name = (EditText) findViewById(R.id.et_advice_name);
		et_email = (EditText) findViewById(R.id.et_advice_email);
		et_text = (EditText) findViewById(R.id.et_advice_text);
		tv_topic = (TextView) findViewById(R.id.feedback_et_topic);
		rl_topic=(RelativeLayout) findViewById(R.id.feedback_rl_topic);
		rl_topic.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		
		// Checks run in a fixed order and only the first failing one shows a toast: text, email,
		// name, topic placeholder, then an @ in the email.
		if (arg0 == btn_post) {
			if (et_text.length() == 0) {
				ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str1);
			} else if (et_email.length() == 0) {
				ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str2);
			}else if (et_name.length() == 0){
				ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str13);
				
			}else if (tv_topic.getText().toString().equals(getResources().getString(R.string.new_string15))) {
				ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str14);
			}else if (!et_email.getText().toString().contains("@")) {
				ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str3);
			} else {
				// The message carries no data; the handler reads the fields itself when it runs.
				network_handler.sendMessage(network_handler.obtainMessage());
			}
		} else if (rl_topic == arg0) {
			Intent intent = new Intent(getApplicationContext(), TopicListActivity.class);
			startActivityForResult(intent, REQ_TOPIC);
		}
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		// Each toggle is saved at once, whether or not feedback is ever posted.
		Common.userInfo.setCollectLog(isOn);
		Common.userInfo.syncToLocal(getApplicationContext());
	}

}
