/*
 * Shows a confirmation screen; a tap anywhere on its root layout calls AppManager's
 * killTopActivity and then finishes this activity directly.
 */
package com.zallelin.nologin.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.AppManager;

public class FeedbackSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_success);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.feedbackSuccess_rl);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		        AppManager.getInstance().killTopActivity();
				FeedbackSuccessActivity.this.finish();
			}
		});
	}

}
