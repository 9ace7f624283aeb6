/*
 * Shows and edits two display settings of the connected device: orientation (a radio group) and
 * rotation (a switch). On create it sends a display-state query and registers a receiver for
 * incoming device data. A reply starting with byte 0x92 sets the radio group and then triggers a
 * rotate-state query. A reply starting with 0x51 sets the switch. User changes to either control
 * are sent straight back as commands through HomeActivity.mDevice. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class ScreenSettingActivity extends BaseActivity{
	ShSwitchView swv;
	RelativeLayout rl_rotate;
	RadioGroup rgDisplay;
	SharePrefenceUtils spUtils;
	private TextView tv_display;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_setting);
		spUtils = new SharePrefenceUtils(getBaseContext(), spUtils.SP_NAME);
		if (HomeActivity.mDevice != null)
			HomeActivity.mDevice.sendData(SendData.getDisplayState());
		swv = (ShSwitchView) findViewById(R.id.screenSetting_swv_rotate);
		swv.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (HomeActivity.mDevice != null)
					HomeActivity.mDevice.sendData(SendData.setRotateState(isOn ? 1 : 0));

			}
		});
		rl_rotate = (RelativeLayout) findViewById(R.id.userinfo_rl_displayRotate);
		tv_display = (TextView) findViewById(R.id.tv_display);
		rgDisplay = (RadioGroup) findViewById(R.id.rg_display);
		rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			// Any checked id other than the horizontal button leaves status at 0, so vertical is
			// the default.
			int	status=0;
				if (checkedId==R.id.rb_display_horizontal) {
					status=1;
				}else if (checkedId==R.id.rb_display_vertical) {
					status=0;
				}
				setDisplayStatus(status);
				
			}
		});
		showDisplayOrNot();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		registerReceiver(receiver, filter);
		
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
				byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// The rotate query is sent only after the display reply arrives, so the two
				// queries run one after the other.
				if (value[0] == (byte) 0x92) {
					changeRgDisplay(value[1]);
					HomeActivity.mDevice.sendData(SendData.getRotateState());
				} else if (value[0] == (byte) 0x51) {
					// Only 0x01 turns the switch on; every other byte turns it off.
					if (value[1] == (byte) 0x01) {
						swv.setOn(true);
					} else {
						swv.setOn(false);
					}

				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		
	}
	private void changeRgDisplay(int displayStatus) {
		// RadioGroup.check fires the change listener whenever the selection actually changes, so a
		// status read from the device is also passed to setDisplayState.
		rgDisplay.check(displayStatus == 1 ? R.id.rb_display_horizontal : R.id.rb_display_vertical);
	}
	private void setDisplayStatus(int displayStatus) {
		if (HomeActivity.mDevice != null)
			HomeActivity.mDevice.sendData(SendData.setDisplayState(displayStatus));
	}

	/**
	 * Hides the rotate option for device types that do not support it.
	 */
	private void showDisplayOrNot() {
		String name=spUtils.getSpString("device_name");
	    Tools.getVersionByName(name);
		// The type "1668-06" is matched exactly, while "b005" and "1770" are matched
		// case-insensitively; any other type shows the rotate row.
		if (!Common.userInfo.getDeviceType().equals("1668-06")&&!Common.userInfo.getDeviceType().toLowerCase().equals("b005")&&!Common.userInfo.getDeviceType().toLowerCase().equals("1770")) {
		    rl_rotate.setVisibility(View.VISIBLE);
		} else {
			rl_rotate.setVisibility(View.GONE);
		}
	}

}
