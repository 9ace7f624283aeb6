/*
 * Shows the measurement screen as a full-window dialog, built by createDialog with a transparent
 * theme that has no action bar. onCreate sets the layout, looks up its views and writes the screen
 * size into the window attributes. The close icon hides the dialog rather than dismissing it. The
 * view lookup branches on the device type from Common.userInfo, and the embedded B005Chart is kept
 * in mB005Chart.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;

import java.util.Locale;

public class MeasurementDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared by all instances. Each createDialog call replaces it; onCreate, adjustParamsLayouts
     * and onClick act on the dialog itself.
     */
    private static MeasurementDialog mMeasurementDialog;
    private Context mContext;
    private ImageView iv;
    private TextView tv;
    LinearLayout ll;
    LinearLayout ll_measurement;
    LinearLayout ll_b005;
    ImageView iv_instruction;
    ImageView iv_close;
    B005Chart mB005Chart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        Log.e("OnCreateDialog","OnCreateDialog");
        getViews();
        adjustParamsLayouts();
    }

    /**
     * Get UI components
     */

    private void getViews() {
        ll = (LinearLayout) findViewById(R.id.measurement_ll);
        tv = (TextView) findViewById(R.id.measurement_tv_title);

            // The "B005" panel is looked up only when the device type equals that exact string;
            // otherwise ll_b005 stays null.
            if (Common.userInfo.getDeviceType().equals("B005")) {
                ll_b005 = (LinearLayout) findViewById(R.id.measurement_ll_b005);
            }


        ll_measurement = (LinearLayout) findViewById(R.id.measurement_ll3);
        iv_close = (ImageView) findViewById(R.id.measurement_iv_close);
        iv_close.setOnClickListener(this);
        mB005Chart = (B005Chart)findViewById(R.id.measurement_v_b005);

    }

    /**
     * Set the window size to the screen size
     */
    private void adjustParamsLayouts() {
        // Uses the default display's full width and height in pixels.
        int screen_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int screen_height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // The attributes object returned by getAttributes is changed in place.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.height = screen_height;
        layout.width = screen_width;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public MeasurementDialog(Context context) {
        super(context);
        mContext = context;
    }

    public MeasurementDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Create the measurement dialog
     *
     * @param context
     * @return
     */

    public static MeasurementDialog createDialog(Context context) {

        // The dialog is returned without being shown. onCreate, and with it the view lookup, runs
        // only when the caller creates or shows it.
        mMeasurementDialog = new MeasurementDialog(context, R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent);
        Locale currentLocal = context.getResources().getConfiguration().locale;
        String language = currentLocal.getLanguage();

        return mMeasurementDialog;

    }

    /**
     * Set the window title
     */
    @Override
    public void setTitle(CharSequence title) {
        // tv is assigned in getViews during onCreate, so this must be called only after the dialog
        // has been created, for example after show.
        tv.setText(title);
    }

    /**
     * click event
     * @param v
     */
    @Override
    public void onClick(View v) {

        if (v == iv_close) {
            // hide keeps the dialog and its views, so a later show displays this same instance
            // again.
            hide();
        }
    }



}
