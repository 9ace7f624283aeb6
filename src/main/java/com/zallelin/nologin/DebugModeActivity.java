/*
 * Debug screen: a switch turns the user's debug mode on or off and stores it at once, and the
 * title's right button posts a user profile with the typed nickname to a remote endpoint. The
 * profile combines values from the "zallelin_userinfo" preferences (device MAC, gender, age,
 * height and weight) with the device type from Common.userInfo. When height, weight or age is
 * missing, fixed defaults replace the body values. The nickname is also saved locally, so it fills
 * the field the next time the screen opens.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DebugModeActivity extends Activity implements ShSwitchView.OnSwitchStateChangeListener, MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener {

    ShSwitchView shSwitchView;
    MyTitleView myTitleView;
    Handler network_handler;
    EditText editText;
    SharePrefenceUtils spUtils;
    /**
     * Preference key for the nickname last entered here; it is read in onCreate and written in
     * rightOnclick.
     */
    private String spUserName = "userinfo_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);

        spUtils = new SharePrefenceUtils(getApplicationContext(), "zallelin_userinfo");

        shSwitchView = (ShSwitchView) findViewById(R.id.debugMode_switchview);
        shSwitchView.setOnSwitchStateChangeListener(this);

        myTitleView = (MyTitleView) findViewById(R.id.debugMode_titleView);
        Drawable drawable = getResources().getDrawable(R.drawable.bt_back);
        myTitleView.setTitleLeftDrawable(drawable);

        editText = (EditText) findViewById(R.id.debugMode_et_nickname);
        // The switch starts from the stored flag: 1 means on, any other value means off.
        if (Common.userInfo.getDebugMode() == 1) {
            shSwitchView.setOn(true);
        } else {
            shSwitchView.setOn(false);
        }

        myTitleView.setRightListener(this);
        myTitleView.setLeftListener(this);

        editText.setText(spUtils.getSpString(spUserName));
    }

    @Override
    public void onSwitchStateChange(boolean isOn) {
        if (isOn) {
            Common.userInfo.setDebugMode(1);
        } else {
            Common.userInfo.setDebugMode(0);
        }
        // The flag is written out on each toggle, not on the right-button save, so leaving with
        // the back button keeps the change.
        Common.userInfo.syncToLocal(this);

    }

    @Override
    public void leftOnclick() {
        finish();
    }

    @Override
    public void rightOnclick() {
        String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        boolean gender = spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER);
        String age = spUtils.getSpString(SharePrefenceUtils.SP_AGE);
        String height = spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT);
        // The unit is dropped ("170cm" gives "170"); a value not stored yet stays empty, and then
        // the defaults below are sent.
        height = height == null || height.length() < 2 ? "" : height.substring(0, height.length() - 2);
        String weight = spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT);
        weight = weight == null || weight.length() < 2 ? "" : weight.substring(0, weight.length() - 2);
        // Takes the part of the stored age before the first "-" and passes it to
        // DateUtil.getBetweenYear; a value starting "1990-" passes "1990", and an empty value
        // gives 0.
        int realAge = TextUtils.isEmpty(age) ? 0 : DateUtil.getBetweenYear(age.split("-")[0]);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // If any of the three is missing, fixed values replace age, gender, stature and weight,
        // while the device ID and nickname are still the real ones.
        if (TextUtils.isEmpty(weight) || TextUtils.isEmpty(height) || TextUtils.isEmpty(age)) {
            params.add(new BasicNameValuePair("age", "18"));
            params.add(new BasicNameValuePair("gender", "male"));
            params.add(new BasicNameValuePair("stature", "160"));
            params.add(new BasicNameValuePair("weight", "80"));
            // The device ID joins the device type and the stored MAC with an underscore.
            params.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType() + "_" + mac));
            params.add(new BasicNameValuePair("nikename", editText.getText().toString()));
        } else {
            params.add(new BasicNameValuePair("age", "" + realAge));
            // The stored boolean maps true to male and false to female.
            params.add(new BasicNameValuePair("gender", gender ? "male" : "female"));
            params.add(new BasicNameValuePair("stature", "" + height));
            params.add(new BasicNameValuePair("weight", "" + weight));
            params.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType() + "_" + mac));
            params.add(new BasicNameValuePair("nikename", editText.getText().toString()));

        }
        // The nickname is stored before the post, so it is kept whatever the request returns.
        spUtils.setSpString(spUserName, editText.getText().toString());
        // The post waits for its reply, so it runs on a thread of its own and the screen closes at
        // once; a reply still shows the toast.
        new Thread() {
            public void run() {
                HttpDataReturn httpDataReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.heartrate.example/heartbeatcollect/user/save", params, HttpDataReturn.class);
                // A null result counts as no reply, and no toast is shown.
                if (httpDataReturn != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(DebugModeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();

        finish();
    }
}
