/*
 * Shows and edits the heart rate settings kept both in shared preferences and on the connected
 * device: a resting rate, a maximum rate and five zone thresholds. On start it fills the views
 * from stored values, using defaults where the store returns 0, and asks the device for the
 * resting rate. The broadcast receiver then turns each reply into the next request, going from
 * resting to maximum to zones, and stores whatever the views hold. The reset button walks through
 * five wheel dialogs, one per zone, then sends the resting rate and lets the same receiver chain
 * send the maximum and the zones. The text views are the shared state every step reads and writes.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.WheelDialog;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;

public class HeartRangeActivity extends BaseActivity implements View.OnClickListener, WheelDialog.WheelConfimListener {

	/**
	 * Filled only by ResetRange and saveHeartRangeData from the views, and read by initData's
	 * SETJINGTAI and SETMAX cases; initView uses locals of the same names, so it leaves these
	 * unset.
	 */
	private Integer jingtai, max;
	/**
	 * The five zone thresholds parsed from the views, sent by the SETRANGE case of initData.
	 */
	private int[] range;
	private TextView tv_jingtai, tv_max, tv_ranzhi, tv_youyang, tv_wending, tv_wuyang, tv_jilie;
	private BroastRecevice receiver;
	private WheelDialog wheelDialog;
	/**
	 * Which value the open dialog edits: 0 is resting, 1 is maximum, 2 to 6 are the five zones in
	 * order, matching getTitleString; once the sixth zone is confirmed it is advanced to 7.
	 */
	private int wheelType;
	private ArrayList<String> wheelList = new ArrayList<String>();
	/**
	 * Request kinds that initData turns into command bytes.
	 */
	private final int GETJINGTAI = 0, SETJINGTAI = 1, GETMAX = 2, SETMAX = 3, GETRANGE = 4, SETRANGE = 5;
	private SharePrefenceUtils sharePrefenceUtils;
	private String SPNAME = "zallelin_userinfo", JINGTAI = "JINGTAI", MAX = "MAX", RANZHI = "RANZHI", YOUYANG = "YOUYANG",
			WENDING = "WENDING", WUYANG = "WUYANG", JILIE = "JILIE";
	/**
	 * Zone values gathered across the reset dialogs, indexed by wheelType minus 2.
	 */
	private int[] heartRange = new int[5];
	/**
	 * Floor for the next zone list, which starts at minBpm + 1, so 19 makes the first list start
	 * at 20; setUserData raises it to each chosen zone, and it goes back to 19 when the reset ends
	 * or a dialog is cancelled.
	 */
	private int minBpm = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_range);
		registerFilter();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate through registerFilter.
		unregisterReceiver(receiver);
	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new BroastRecevice();
		registerReceiver(receiver, filter);
	}

	/**
	 * Parses all seven views into the fields, then starts the device write chain by sending the
	 * resting rate. The receiver follows a 0x6c reply with the maximum, and a 0x68 reply whose
	 * third byte is 0 with the zones. Every view must hold integer text or Integer.valueOf throws.
	 */
	public void ResetRange() {
		jingtai = Integer.valueOf(tv_jingtai.getText().toString());
		max = Integer.valueOf(tv_max.getText().toString());
		range = new int[5];
		range[0] = Integer.valueOf(tv_ranzhi.getText().toString());
		range[1] = Integer.valueOf(tv_youyang.getText().toString());
		range[2] = Integer.valueOf(tv_wending.getText().toString());
		range[3] = Integer.valueOf(tv_wuyang.getText().toString());
		range[4] = Integer.valueOf(tv_jilie.getText().toString());
		initData(SETJINGTAI);
	}

	/**
	 * Parses the views the same way as ResetRange but stores the seven values under the key
	 * constants instead of sending them; the receiver calls it after each zone reply.
	 */
	public void saveHeartRangeData() {
		jingtai = Integer.valueOf(tv_jingtai.getText().toString());
		max = Integer.valueOf(tv_max.getText().toString());
		range = new int[5];
		range[0] = Integer.valueOf(tv_ranzhi.getText().toString());
		range[1] = Integer.valueOf(tv_youyang.getText().toString());
		range[2] = Integer.valueOf(tv_wending.getText().toString());
		range[3] = Integer.valueOf(tv_wuyang.getText().toString());
		range[4] = Integer.valueOf(tv_jilie.getText().toString());
		sharePrefenceUtils.setSpInteger(JINGTAI, jingtai);
		sharePrefenceUtils.setSpInteger(MAX, max);
		sharePrefenceUtils.setSpInteger(RANZHI, range[0]);
		sharePrefenceUtils.setSpInteger(YOUYANG, range[1]);
		sharePrefenceUtils.setSpInteger(WENDING, range[2]);
		sharePrefenceUtils.setSpInteger(WUYANG, range[3]);
		sharePrefenceUtils.setSpInteger(JILIE, range[4]);
	}

	private void initView() {
		findViewById(R.id.ll_reshen).setOnClickListener(this);
		findViewById(R.id.ll_ranzhi).setOnClickListener(this);
		findViewById(R.id.ll_youyang).setOnClickListener(this);
		findViewById(R.id.ll_wuyang).setOnClickListener(this);
		findViewById(R.id.ll_jilie).setOnClickListener(this);
		findViewById(R.id.heart_range_iv_off).setOnClickListener(this);
		findViewById(R.id.button_heart_range_reset).setOnClickListener(this);
		sharePrefenceUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		// A stored 0 counts as unset and is replaced by a default, so none of these values can
		// show as 0 here.
		int jingtai = sharePrefenceUtils.getSpInteger(JINGTAI);
		if (jingtai == 0) {
			jingtai = 70;
		}
		int max = sharePrefenceUtils.getSpInteger(MAX);
		if (max == 0) {
			max = 180;
		}
		int ranzhi = sharePrefenceUtils.getSpInteger(RANZHI);
		if (ranzhi == 0) {
			ranzhi = 50;
		}
		int youyang = sharePrefenceUtils.getSpInteger(YOUYANG);
		if (youyang == 0) {
			youyang = 60;
		}
		int wending = sharePrefenceUtils.getSpInteger(WENDING);
		if (wending == 0) {
			wending = 70;
		}
		int wuyang = sharePrefenceUtils.getSpInteger(WUYANG);
		if (wuyang == 0) {
			wuyang = 80;
		}
		int jilie = sharePrefenceUtils.getSpInteger(JILIE);
		if (jilie == 0) {
			jilie = 90;
		}
		tv_jingtai = (TextView) findViewById(R.id.textView_jingtai);
		tv_jingtai.setOnClickListener(this);
		tv_jingtai.setText(jingtai + "");
		tv_max = (TextView) findViewById(R.id.textView_MAX);
		tv_max.setOnClickListener(this);
		tv_max.setText(max + "");
		tv_ranzhi = (TextView) findViewById(R.id.editText_heart2_right);
		tv_ranzhi.setText(ranzhi + "");
		tv_youyang = (TextView) findViewById(R.id.editText_heart3_right);
		tv_youyang.setText(youyang + "");
		tv_wending = (TextView) findViewById(R.id.editText_heart4_right);
		tv_wending.setText(wending + "");
		tv_wuyang = (TextView) findViewById(R.id.editText_heart5_right);
		tv_wuyang.setText(wuyang + "");
		tv_jilie = (TextView) findViewById(R.id.editText_heart6_right);
		tv_jilie.setText(jilie + "");
		// Starts the read chain: the 0x6d reply shows the resting rate and asks for the maximum.
		initData(GETJINGTAI);
	}

	/**
	 * Builds the command bytes for one request kind with SendData and sends them through
	 * HomeActivity.mDevice; with no device nothing is sent. The set cases read the jingtai, max
	 * and range fields, so those must be filled first.
	 */
	private void initData(int type) {
		byte[] value = new byte[16];
		switch (type) {
		case GETJINGTAI:
			value = SendData.getJingTaiHeart();
			break;
		case SETJINGTAI:
			value = SendData.setJingTaiHeart(jingtai);
			break;
		case GETMAX:
			value = SendData.getMaxHeart();
			break;
		case SETMAX:
			value = SendData.setMaxHeart(max);
			break;
		case GETRANGE:
			value = SendData.getHeartRange();
			break;
		case SETRANGE:
			value = SendData.setHeartRange(range);
			break;
		default:
			break;
		}
		if (HomeActivity.mDevice != null) {
			HomeActivity.mDevice.sendData(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_heart_range_reset:
			// Starts the five-dialog zone sequence at the first zone.
			wheelType = 2;
			showResetDialog();
			break;
		case R.id.heart_range_iv_off:
			finish();
			break;
		case R.id.textView_jingtai:
			wheelType = 0;
			showWheelDialog();
			break;
		case R.id.textView_MAX:
			wheelType = 1;
			showWheelDialog();
			break;
		}
	}

	private void showResetDialog() {
		wheelList = new ArrayList<String>();
		// The list runs from minBpm + 1 to 220 less one per zone still to come (wheelType 2 to 6),
		// so a zone can never be set at or below the zone before it and each later list keeps a
		// value.
		for (int i = minBpm + 1; i < 221 - (6 - wheelType); i++) {
			wheelList.add(i + "");
		}
		// Item 0 preselects the lowest allowed value, minBpm + 1.
		show(getTitleString(), 0, "bpm");
	}

	private String getTitleString() {
		String title = "";
		switch (wheelType) {
		case 0:
			title = getResources().getString(R.string.Static_HR);
			break;
		case 1:
			title = getResources().getString(R.string.Max_HR);
			break;
		case 2:
			title = getResources().getString(R.string.Warm_Up);
			break;
		case 3:
			title = getResources().getString(R.string.Fat_Burn);
			break;
		case 4:
			title = getResources().getString(R.string.Aerobic);
			break;
		case 5:
			title = getResources().getString(R.string.Anaerobic);
			break;
		case 6:
			title = getResources().getString(R.string.Hard);
			break;
		}
		return title;
	}

	private void showWheelDialog() {	
		int ranzhi = Integer.valueOf(tv_ranzhi.getText().toString());
		int youyang = Integer.valueOf(tv_youyang.getText().toString());
		int jingtai = Integer.valueOf(tv_jingtai.getText().toString());
		int wending = Integer.valueOf(tv_wending.getText().toString());
		int wuyang = Integer.valueOf(tv_wuyang.getText().toString());
		int max = Integer.valueOf(tv_max.getText().toString());
		int jilie = Integer.valueOf(tv_jilie.getText().toString());
		wheelList = new ArrayList<String>();
		String title = getTitleString();
		switch (wheelType) {
		case 0:
			// The resting list runs from 20 to one below the shown maximum, and index jingtai - 20
			// preselects the shown value: with 70 and 180 the list is 20..179 and index 50 is
			// "70".
			for (int i = 20; i < max; i++) {
				wheelList.add(i + "");
			}
			show(title, (jingtai - 20), "bpm");
			break;
		case 1:
			// The maximum list runs from one above resting up to 220: with resting 70 and max 180
			// it is 71..220, and index 180 - 70 - 1 = 109 is "180".
			for (int i = jingtai + 1; i < 221; i++) {
				wheelList.add(i + "");
			}
			show(title, max - jingtai - 1, "bpm");
			break;
		}
	}

	private void show(String title, int item, String labels) {
		wheelDialog = new WheelDialog(this, wheelList, labels, item);
		wheelDialog.setOnWheelListener(this);
		wheelDialog.show(title);
	}

	/**
	 * Only the text view changes; nothing is sent or stored here.
	 */
	private void changeWheelDialogData(int item) {
		String currentItemText = wheelList.get(item);
		if (wheelType == 0) {
			tv_jingtai.setText(currentItemText);
		} else if (wheelType == 1) {
			tv_max.setText(currentItemText);
		}
	}

	@Override
	public void setUserData(String label, int item) {
		if (wheelType != 0 && wheelType != 1) {
			heartRange[wheelType - 2] = Integer.valueOf(wheelList.get(item));
			wheelType++;
			if (wheelType <= 6) {
				minBpm = Integer.valueOf(wheelList.get(item));
				showResetDialog();
			} else {
				minBpm = 19;
				displayRange();
				ResetRange();
			}
		} else {
			changeWheelDialogData(item);
		}
	}

	private void displayRange() {
		tv_ranzhi.setText(heartRange[0] + "");
		tv_youyang.setText(heartRange[1] + "");
		tv_wending.setText(heartRange[2] + "");
		tv_wuyang.setText(heartRange[3] + "");
		tv_jilie.setText(heartRange[4] + "");
	}

	@Override
	public void cancel() {
		// Only the floor is reset; the next reset click sets wheelType back to 2.
		minBpm = 19;
	}

	/**
	 * Receives device replies on the data broadcast and dispatches on the first byte; each branch
	 * checks the length before reading further bytes.
	 */
	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (value == null || value.length == 0) {
					return;
				}
				if (value[0] == 0x6c) {
					// 设置静态心率后
					initData(SETMAX);
				} else if (value[0] == 0x6d && value.length > 1) {
					// 读取静态心率
					tv_jingtai.setText(ResolveData.getLowValue(value[1]) + "");
					initData(GETMAX);
				} else if (value[0] == 0x68 && value.length > 2) {
					// 设置最大心率后
					int max = ResolveData.getLowValue(value[2]);
					// A nonzero third byte continues the read chain with the zones, while zero
					// continues the write chain by sending them.
					if (max != 0) {
						tv_max.setText(max + "");
						initData(GETRANGE);
					} else {
						initData(SETRANGE);
					}
				} else if (value[0] == 0x64 && value.length > 2) {
					// 设置心率区间后
					int value1 = ResolveData.getLowValue(value[2]);
					if (value1 != 0) {
						// A short reply returns before reaching the save below.
						if (value.length < 7) {
							return;
						}
						int value2 = ResolveData.getLowValue(value[3]);
						int value3 = ResolveData.getLowValue(value[4]);
						int value4 = ResolveData.getLowValue(value[5]);
						int value5 = ResolveData.getLowValue(value[6]);
						tv_ranzhi.setText("" + value1);
						tv_youyang.setText("" + value2);
						tv_wending.setText("" + value3);
						tv_wuyang.setText("" + value4);
						tv_jilie.setText("" + value5);
					} else {
						Toast.makeText(HeartRangeActivity.this,
								HeartRangeActivity.this.getResources().getString(R.string.Set_success),
								Toast.LENGTH_SHORT).show();
					}
					// Runs for both branches, storing whatever the views now show.
					saveHeartRangeData();
				}
			}
		}
	}
}
