/*
 * Shows a heart-rate-variability report for the ECG file whose path arrives in the "filepath"
 * intent extra. initData must run before initView. It initialises the native ECG code, fills
 * HRV_des, hrv and analyze through EcgNative.HRV_des, and builds the advice text. initView then
 * binds these results to a list adapter, a bpm label and six buttons, each marked selected when
 * its analyze flag is nonzero. Tapping a button opens one reused dialog showing the title and
 * detail of an entry in the ecgproblem string array. The title bar's right action opens
 * EcgActivityWatch and finishes this screen.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.ReportAdapter;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.ReportDetail;

import java.io.File;

public class ReportActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

	private Button bt_ecg1, bt_ecg2, bt_ecg3, bt_ecg4, bt_ecg5, bt_ecg6, bt_ecg_title;

	private TextView tv_detail,tv_ecg_bpm;

	private String adviceTips;

	private TipsDialog ecgProblemDialog;

	/**
	 * The native call writes into these arrays. HRV_des index 5 is shown as bpm, and the buttons
	 * read analyze indices 0 to 4 and 7. When initData returns early, they stay at Java's zero
	 * defaults.
	 */
	private int[] HRV_des = new int[6];
	private float hrv;
	private int[] analyze = new int[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initData();
		initView();
	}

	private String[] Analyzes;
	private void initData() {
		EcgNative.EcgIni(50);
		Analyzes = getResources().getStringArray(R.array.ecgproblem);
		String filepath = getIntent().getStringExtra("filepath");
		// A missing or empty path, or a file that does not exist, shows a toast and returns.
		// initView still runs afterwards, with zeroed data and null advice text.
		if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
			hrv = EcgNative.HRV_des(filepath, HRV_des, analyze);
			// If any of the six values is zero, an error toast is shown and the method returns
			// before the advice is built, so adviceTips stays null.
			for (int i = 0; i < HRV_des.length; i++) {
				if (HRV_des[i] == 0) {
					Toast.makeText(this, getString(R.string.HRV_Report_error), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			adviceTips = ReportDetail.getHrvReportTips(hrv, HRV_des, this);
		} else {
			Toast.makeText(this, getString(R.string.HRV_Report_fileisnotexist), Toast.LENGTH_SHORT).show();
			return;
		}

	}

	private void initView() {
		MyListView listView = (MyListView) findViewById(R.id.lv_report);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_report);
		titleView.setRightListener(this);
		ReportAdapter reportAdapter = new ReportAdapter(this, HRV_des, hrv);
		listView.setAdapter(reportAdapter);
		TextView tv_tips = (TextView) findViewById(R.id.tv_report_advice);
		tv_tips.setText(adviceTips);
		bt_ecg1 = (Button) findViewById(R.id.bt_report_ecg1);
		bt_ecg1.setOnClickListener(this);
		bt_ecg2 = (Button) findViewById(R.id.bt_report_ecg2);
		bt_ecg2.setOnClickListener(this);
		bt_ecg3 = (Button) findViewById(R.id.bt_report_ecg3);
		bt_ecg3.setOnClickListener(this);
		bt_ecg4 = (Button) findViewById(R.id.bt_report_ecg4);
		bt_ecg4.setOnClickListener(this);
		bt_ecg5 = (Button) findViewById(R.id.bt_report_ecg5);
		bt_ecg5.setOnClickListener(this);
		bt_ecg6 = (Button) findViewById(R.id.bt_report_ecg6);
		bt_ecg6.setOnClickListener(this);

		tv_ecg_bpm=(TextView)findViewById(R.id.bt_report_ecg_bpm);
		tv_ecg_bpm.setText(HRV_des[5]+"");

		bt_ecg1.setSelected(analyze[0] != 0 ? true : false);
		bt_ecg2.setSelected(analyze[1] != 0 ? true : false);
		bt_ecg3.setSelected(analyze[2] != 0 ? true : false);
		bt_ecg4.setSelected(analyze[3] != 0 ? true : false);
		bt_ecg5.setSelected(analyze[4] != 0 ? true : false);
		// The sixth button reflects analyze[7], but it opens ecgproblem entry 5 in onClick.
		bt_ecg6.setSelected(analyze[7] != 0 ? true : false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_report_ecg1:
			ecgErrorType = 0;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg2:
			ecgErrorType = 1;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg3:
			ecgErrorType = 2;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg4:
			ecgErrorType = 3;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg5:
			ecgErrorType = 4;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg6:
			ecgErrorType = 5;
			showEcgProblemData();
			break;
		case R.id.button_more_cancel:
			// Dismissing is skipped once the activity is destroyed.
			if(!isDestroyed()){
				ecgProblemDialog.dismiss();
			}
			break;
		}
	}

	private int ecgErrorType;

	private void showEcgProblemData() {
		// The dialog is built on the first tap only; its title and detail views are cached, and
		// its cancel button is routed back to onClick.
		if (ecgProblemDialog == null) {
			ecgProblemDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_ecg_error);
			bt_ecg_title = (Button) ecgProblemDialog.findViewById(R.id.button_ecg_errroe_title);
			tv_detail = (TextView) ecgProblemDialog.findViewById(R.id.tv_ecg_error_detail);
			ecgProblemDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		}

		// Each ecgproblem entry must contain ':'; for "Title:Detail", part 0 is the title and part
		// 1 the detail. Without a colon, reading index 1 throws ArrayIndexOutOfBoundsException,
		// and any text after a second colon is not shown.
		String[] ecgProblem = Analyzes[ecgErrorType].split(":");

		bt_ecg_title.setText(ecgProblem[0]);
		tv_detail.setText(ecgProblem[1]);

		ecgProblemDialog.show();
	}

	@Override
	public void rightOnclick() {
		Intent intent = new Intent(ReportActivity.this,EcgActivityWatch.class);
		startActivity(intent);
		finish();
	}

	static {
		// Loading runs once, when the class is loaded. An UnsatisfiedLinkError is an Error rather
		// than an Exception, so it reaches the Throwable branch; either way the failure is only
		// logged and not rethrown.
		try {
			System.loadLibrary("native-lib");
		} catch (Exception e) {
			Log.e("test", "error");
		} catch (Throwable e) {
			Log.e("test", "err");
		}
	}
}
