/*
 * Lists emergency contacts from the shared Common.sosList, rebuilding the adapter in onCreate and
 * again in every onStart so contacts changed in other screens show on return. The add button opens
 * AddSOSActivity unless the list already holds three or more entries. Tapping a row sends that
 * contact to EditSOSActivity in the "contact" extra.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.SOSAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.List;

public class SOSActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


	ListView lv;
	TextView tv_add;
	SOSAdapter adapter;
	List<SOSContacts> list;
	SharePrefenceUtils spUtils;
	MyTitleView titleView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);

		getViews();
		// spUtils must be set before updateSOSContacts, which reads the stored user id from it.
		spUtils = new SharePrefenceUtils(getApplicationContext(),SharePrefenceUtils.SP_NAME);
		updateSOSContacts();
	}
	
	/**
	 * A new adapter is built over the same shared list on each call. Because onStart follows
	 * onCreate, this runs twice on first launch.
	 */
	private void updateSOSContacts(){
		Integer.parseInt(spUtils.getSpString(SharePrefenceUtils.SP_USER_ID));
		adapter = new SOSAdapter(SOSActivity.this, R.layout.lv_sos, Common.sosList);
		lv.setAdapter(adapter);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		updateSOSContacts();
	}

	private void getViews() {
		lv = (ListView) findViewById(R.id.sos_lv);
		tv_add = (TextView) findViewById(R.id.sos_tv_add);
		tv_add.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_add) {
			// At three contacts the add screen is not opened; a toast is shown instead.
			if(Common.sosList.size()>=3){
				Toast.makeText(this, R.string.sos_string13, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(SOSActivity.this, AddSOSActivity.class);
				startActivity(intent);
			}
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SOSContacts contact = adapter.getItem(position);
		Intent intent = new Intent(SOSActivity.this, EditSOSActivity.class);
		// putExtra accepts the contact only because SOSContacts is Serializable or Parcelable, and
		// the editor receives a copy carried in the intent.
		intent.putExtra("contact", contact);
		startActivity(intent);
	}
}
