/*
 * Adds an SOS contact made of an area code, a phone number and a name. Tapping the area-code label
 * opens the SMS SDK country picker, and the picked code replaces the label text. The title bar's
 * right button checks the inputs and posts the contact through SOSHttpUtils.addSOSContact. On
 * success it starts a second request that reloads the contact list into Common.sosList, then shows
 * a toast and closes the screen on the UI thread.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.mob.tools.FakeActivity;

import java.util.Arrays;
import java.util.HashMap;

public class AddSOSActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener, View.OnClickListener{

	MyTitleView myTitleView;
	TextView tv_phoneArea;
	EditText et_phone;  //手机号码
	EditText et_uname;  //用户名
	String currentId;   //当前选择的国家id
	String currentCode;  //当前选择的区号

	SharePrefenceUtils spUtils;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sos);

		getViews();
		//初始化SharedPreference工具
		spUtils = new SharePrefenceUtils(this,SharePrefenceUtils.SP_NAME);
	}

	private void getViews(){
		myTitleView = (MyTitleView) findViewById(R.id.myTitleView_setuserinfo);
		myTitleView.setRightListener(this);
		//选择区号
		tv_phoneArea = (TextView) findViewById(R.id.addSOS_tv_phoneArea);
		tv_phoneArea.setOnClickListener(this);
		//填写号码
		et_phone = (EditText) findViewById(R.id.addSOS_et_phone);
		//填写用户名
		et_uname = (EditText) findViewById(R.id.addSOS_et_uname);
	}

	/**
	 * Runs when the title's right button is tapped. The phone is checked before the name, so when
	 * both are empty only the phone message shows. If either reply is null or has a msgCode other
	 * than 1, nothing is shown and the screen stays open.
	 */
	@Override
	public void rightOnclick() {
		//判断输入
		if(et_phone.getText().length()==0){
			Toast.makeText(this, R.string.sos_string8, Toast.LENGTH_SHORT).show();
		}else if(et_uname.getText().length()==0){
			Toast.makeText(this, R.string.sos_string9, Toast.LENGTH_SHORT).show();
		}else{
			//获取填入的区号
			String areaCode = tv_phoneArea.getText().toString();
			//获取填入的号码
			String phone = et_phone.getText().toString();
			//获取填入的用户名
			String uname = et_uname.getText().toString();

			//本地获取当前用户uid
			String uid_s = spUtils.getSpString(SharePrefenceUtils.SP_USER_ID);
			// parseInt throws NumberFormatException if the stored id is not a decimal integer.
			final int uid = Integer.parseInt(uid_s);

			//补齐当前区号到4位
			int currentCodeLength = areaCode.length();
			// The length is read once before the loop, so exactly 4 minus that length zeros are
			// prepended. For example, "86" becomes "0086", and a code of 4 or more characters is
			// left unchanged.
			for(int i=0;i<4-currentCodeLength;i++){
				areaCode = "0"+areaCode;
			}

			//添加用户sos联系人
			SOSHttpUtils.addSOSContact(uid, uname, areaCode+"-"+phone, "",//uid,name,phone,email
					new SOSHttpUtils.SOSOperationCallbackInterface() {
						@Override
						public void callback(HttpReturn2 mReturn) {
							// The reload uses Common.uid, not the uid parsed above, and it runs
							// only after the add reply reports msgCode 1.
							if(mReturn!=null)
								if(mReturn.getMsgCode()==1){
									//获取当前用户的sos联系人列表
									SOSHttpUtils.querySOSContacts(Common.uid, new SOSHttpUtils.SOSQueryCallbackInterface() {
										@Override
										public void callback(final SOSHttpReturn mReturn) {
											if(mReturn!=null)
												if(mReturn.getMsgCode()==1){
													//刷新activity数据
													Common.sosList = Arrays.asList(mReturn.getData());//原始数据
													// Common.sosList now holds a fixed-size
													// Arrays.asList view over the returned array. The
													// toast and finish are posted with runOnUiThread, so
													// they run on the main thread whichever thread
													// delivers this callback.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(AddSOSActivity.this, R.string.sos_string10, Toast.LENGTH_SHORT).show();
															AddSOSActivity.this.finish();
														}
													});
												}

										}
									});
								}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		//进入sdk的选择国家界面
		CountryPage countryPage = new CountryPage();
		countryPage.setCountryId("0086");
		countryPage.showForResult(this, (Intent) null, new FakeActivity() {
			@Override
			public void onResult(HashMap<String, Object> data) {
				//返回当前选择的id值
				currentId = (String) data.get("id");
				String[] country = SMSSDK.getCountry(currentId);
				// When SMSSDK has no entry for the chosen id, the label and currentCode keep their
				// previous values.
				if (country != null) {
					//country[1] 是区号
					currentCode = country[1];
					tv_phoneArea.setText(currentCode);
				}
				super.onResult(data);
			}
		});
	}

}
