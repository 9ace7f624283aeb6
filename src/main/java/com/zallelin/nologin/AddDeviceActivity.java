/*
 * Shows the entry button for choosing a device and decides where the title's right button leads.
 * The button's label and icon are refreshed in onResume from the stored device address, so coming
 * back from ChoseDeviceActivity after binding updates them. The right button follows the isShow
 * intent extra: without it the screen just closes; with it, a stored address goes straight to
 * MainFragmentActivity, and no address first opens a dialog offering to bind a device or continue
 * unbound.
 */
package com.zallelin.nologin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class AddDeviceActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleRightOnclikListener {
	private Button bt_add_device;
	private String DEVICE_MAC="address";

	/**
	 * From the isShow intent extra; false when absent.
	 */
	private boolean isShow;
	private SharePrefenceUtils spUtils;
	private String address;
	private String spName = "zallelin_userinfo";
	// 定义手环类型int变量
    private int DEVICE_J064=0;
    private int DEVICE_J055=1;
    private int DEVICE_B005=2;
    private int DEVICE_J080=3;
    private int DEVICE_J087=4;
    private int DEVICE_B018=5;
    // 手环类型int
    private int deviceType;
    // 定义手环类型参数
    private String DEVICE_TYPE="device_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_device_pro);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeDisplayButton();
	}

	private void initData() {
		isShow = getIntent().getBooleanExtra("isShow", false);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
	}

	private void initView() {
		bt_add_device = (Button) findViewById(R.id.button_add_device);
		bt_add_device.setOnClickListener(this);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
		titleView.setRightListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_device:
			toChoiceDevice();
			break;

		default:
			break;
		}
	}

	private void toChoiceDevice() {
		Intent intent = new Intent(AddDeviceActivity.this,
				ChoseDeviceActivity.class);
		startActivity(intent);
	}

	private void changeDisplayButton() {
		// Read on each resume, and rightOnclick acts on this last value; null means no bound
		// device.
		address = spUtils.getSpString(DEVICE_MAC);
		deviceType=spUtils.getSpInteger(DEVICE_TYPE);
		String deviceName;
		Drawable drawable;
			if(address == null){
				deviceName = getString(R.string.Device_add);
				drawable= getResources().getDrawable(R.drawable.choice_device_add);
			}else{
				deviceName = "HEALTH";
				drawable= getResources().getDrawable(R.drawable.care_add_b018);
			}
		// setCompoundDrawables draws nothing without bounds; the icon is placed above the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		bt_add_device.setCompoundDrawables(null, drawable, null, null);
		bt_add_device.setText(deviceName);

	}

	@Override
	public void rightOnclick() {
		if(isShow){
			if (address == null) {
				showPassDialog();
			} else {
				Intent intent = new Intent(this, MainFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			finish();
		}
	}

	private void showPassDialog() {
		new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.whether_bind_device))
				.setTitle(getResources().getString(R.string.No_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										AddDeviceActivity.this,
										ChoseDeviceActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							// Cancel continues to the main screen unbound and closes this screen,
							// while OK only opens the device chooser and keeps this screen on the
							// back stack.
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										AddDeviceActivity.this,
										MainFragmentActivity.class);
								startActivity(intent);
								finish();

							}
						}).create().show();
	}

}
