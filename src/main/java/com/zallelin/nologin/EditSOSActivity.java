/*
 * Edits or deletes one SOS contact passed in as a serialized SOSContacts under the "contact"
 * extra. getViews splits the stored phone into area code and number for the form; the title's
 * right action checks the fields, rebuilds a zero-padded "area-number" string and sends an edit,
 * while the delete button sends a delete. After either succeeds, the contact list is queried again
 * into Common.sosList before the screen closes. Tapping the area label opens the SMSSDK country
 * picker and shows the chosen code.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.mob.tools.FakeActivity;

import java.util.Arrays;
import java.util.HashMap;

public class EditSOSActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener, View.OnClickListener {
	Button btn_delete;
	MyTitleView myTitleView;
	TextView tv_phoneArea;
	EditText et_phone, et_uname;
	/**
	 * Set only by the country picker result in onClick.
	 */
	String currentCode, currentId;
	SOSContacts contacts;
	SharePrefenceUtils spUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sos);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		Intent i = getIntent();
		// getViews reads this contact right away, so the extra must be present.
		contacts = (SOSContacts) i.getSerializableExtra("contact");
		getViews();
	}

	private void getViews() {
		btn_delete = (Button) findViewById(R.id.editSOS_btn_delete);
		btn_delete.setOnClickListener(this);

		myTitleView = (MyTitleView) findViewById(R.id.titleView);
		myTitleView.setRightListener(this);

		tv_phoneArea = (TextView) findViewById(R.id.addSOS_tv_phoneArea);
		tv_phoneArea.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.addSOS_et_phone);
		et_uname = (EditText) findViewById(R.id.addSOS_et_uname);
		// The stored phone must have at least two characters and contain a "-". Leading "00" or
		// "0" is stripped before splitting at the first "-": "0086-13800000000" becomes area code
		// "86" and number "13800000000".
		String phone = contacts.getPhone();
		if (phone.charAt(0) == '0' && phone.charAt(1) == '0') {
			phone = phone.substring(2);
		} else if (phone.charAt(0) == '0') {
			phone = phone.substring(1);
		}
		contacts.setPhone(phone.substring(phone.indexOf("-") + 1));
		contacts.setAreaCode(phone.substring(0, phone.indexOf("-")));

		et_uname.setText(contacts.getUname());
		tv_phoneArea.setText(contacts.getAreaCode());
		et_phone.setText(contacts.getPhone());
	}

	@Override
	public void rightOnclick() {
		// An empty number or name only shows a toast; nothing is sent.
		if (et_phone.getText().length() == 0) {
			Toast.makeText(this, R.string.sos_string8, Toast.LENGTH_SHORT).show();
		} else if (et_uname.getText().length() == 0) {
			Toast.makeText(this, R.string.sos_string9, Toast.LENGTH_SHORT).show();
		} else {
			String areaCode = tv_phoneArea.getText().toString();
			String phone = et_phone.getText().toString();
			String uname = et_uname.getText().toString();
			// The user id is stored as a string and must parse as a decimal integer; it goes with
			// the edit, while the follow-up query uses Common.uid.
			String uid_s = spUtils.getSpString(SharePrefenceUtils.SP_USER_ID);
			int uid = Integer.parseInt(uid_s);
			// Left-pads the area code with zeros to four characters, the reverse of the stripping
			// in getViews: "86" becomes "0086", sent as "0086-13800000000"; a code of four or more
			// characters is left unchanged.
			int len = 4 - areaCode.length();
			for (int i = 0; i < len; i++) {
				areaCode = 0 + areaCode;
			}
			SOSHttpUtils.editSOSContact(contacts.getId(), uid, uname, areaCode + "-" + phone, "",
					new SOSHttpUtils.SOSOperationCallbackInterface() {

						@Override
						public void callback(HttpReturn2 mReturn) {
							// Only message code 1 counts as success; any other result, including
							// null, leaves the screen open with no message.
							EditSOSActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mReturn != null && mReturn.getMsgCode() == 1) {
										SOSHttpUtils.querySOSContacts(Common.uid, new SOSHttpUtils.SOSQueryCallbackInterface() {

											@Override
											public void callback(SOSHttpReturn mReturn) {
												if (mReturn != null && mReturn.getMsgCode() == 1) {
													// Common.sosList is replaced with the fresh list
													// before the toast and finish, so its readers get
													// the edited list.
													Common.sosList = Arrays.asList(mReturn.getData());
													EditSOSActivity.this.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(EditSOSActivity.this, R.string.sos_string11,
																	Toast.LENGTH_SHORT).show();
															EditSOSActivity.this.finish();
														}
													});
												}
											}
										});
									}
								}
							});

						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btn_delete) {
			int id = contacts.getId();
			// Unlike the edit, this callback is not moved to the UI thread; only the final finish
			// is. A failed delete or query leaves the screen open with no message.
			SOSHttpUtils.deleteSOSContact(id, new SOSHttpUtils.SOSOperationCallbackInterface() {

				@Override
				public void callback(HttpReturn2 mReturn) {
					if (mReturn != null && mReturn.getMsgCode() == 1) {
						SOSHttpUtils.querySOSContacts(Common.uid, new SOSHttpUtils.SOSQueryCallbackInterface() {

							@Override
							public void callback(SOSHttpReturn mReturn) {
								if (mReturn != null && mReturn.getMsgCode() == 1) {
									Common.sosList = Arrays.asList(mReturn.getData());
									EditSOSActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											EditSOSActivity.this.finish();
										}
									});
								}
							}
						});
					}

				}
			});
		} else if (v == tv_phoneArea) {
			CountryPage countryPage = new CountryPage();
			// The picker opens on country id "0086"; on a result the chosen id is looked up with
			// SMSSDK.getCountry and element 1 becomes the area label that rightOnclick pads and
			// sends. If the lookup returns null the label stays unchanged.
			countryPage.setCountryId("0086");
			countryPage.showForResult(EditSOSActivity.this, (Intent) null, new FakeActivity() {
				@Override
				public void onResult(HashMap<String, Object> data) {
					currentId = (String) data.get("id");
					String[] country = SMSSDK.getCountry(currentId);
					if (country != null) {
						currentCode = country[1];
						tv_phoneArea.setText(currentCode);
					}
					super.onResult(data);
				}
			});
		}
	}
}
