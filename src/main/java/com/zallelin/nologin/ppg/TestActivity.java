/*
 * Test screen whose two buttons drive a TestChart. onCreate sets the layout and then calls
 * getViews, which looks up both buttons, the chart and a SurfaceViewB005TemplateChart. onClick
 * calls shiftLeft or newPoint on the chart depending on which button was tapped.
 */
package com.zallelin.nologin.ppg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.customview.SurfaceViewB005TemplateChart;
import com.zallelin.nologin.ppg.customview.TestChart;

public class TestActivity extends Activity implements View.OnClickListener{
	Button btn_shiftLeft;
	Button btn_newPoint;
	TestChart chart;
	SurfaceViewB005TemplateChart surfaceViewTemplate =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		getViews();
	}
	private void getViews(){
		btn_shiftLeft = (Button) findViewById(R.id.test_btn_shiftLeft);
		btn_shiftLeft.setOnClickListener(this);
		btn_newPoint = (Button) findViewById(R.id.test_btn_newPoint);
		btn_newPoint.setOnClickListener(this);
		chart = (TestChart) findViewById(R.id.test_chart);
		surfaceViewTemplate = (SurfaceViewB005TemplateChart) findViewById(R.id.test_surfaceView);
	}
	@Override
	public void onClick(View v) {
		// Matches by view reference rather than by id, so only these two button instances trigger
		// chart calls.
		if (btn_shiftLeft == v) {
			chart.shiftLeft();
		}else if (btn_newPoint == v) {
			chart.newPoint();
		}
	}
}
