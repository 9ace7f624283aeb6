/*
 * Shows a popup with a title, body text and a close image, on a dimmed background. Its text and
 * window size depend on the tips type. createDialog builds an instance with a theme. On first
 * show, onCreate inflates dialog_tips, binds the views, records the screen size and applies a
 * default size. show() depends on that setup: after super.show() it reads the recorded size and
 * the bound views, resizes the window and sets the text for the current type. The close image
 * hides the dialog instead of dismissing it, so the same instance can be shown again.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.Locale;

/**
 * Tip dialog whose title, text and height depend on the tips type. createDialog() builds it with
 * its theme.
 */
public class TipsDialog extends Dialog implements View.OnClickListener{

    /**
     * Display size in pixels, captured in adjustParamsLayouts and reused by show() to size each
     * tips type.
     */
    int screen_width;
    int screen_height;
    /**
     * Values for setTipsType. Any other value makes show() keep the current window size and leave
     * the text views as inflated.
     */
    public static final int TIPS_HRV = 0;
    public static final int TIPS_FATIGUE = 1;
    public static final int TIPS_VA = 2;

    public TipsDialog(Context context) {
        super(context);

    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Set only by createDialog(): the most recent dialog it built.
     */
    private static TipsDialog mTipsDialog = null;
    TextView tv_title;
    TextView tv_content;
    ImageView iv_close;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        getViews();
        adjustParamsLayouts();

    }

    /**
     * Looks up views in the inflated layout, so it must run after setContentView.
     */
    private void getViews() {
        tv_title = (TextView) findViewById(R.id.dialog_tips_tv_title);
        tv_content = (TextView) findViewById(R.id.dialog_tips_tv_content);
        iv_close = (ImageView) findViewById(R.id.dialog_tips_iv_close);

        iv_close.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void adjustParamsLayouts() {


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.7f);    //背景灰色比例，范围从0（透明）到1（黑色）

        // These Display getters are deprecated, hence the suppression on this method.
        screen_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screen_height = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Default size: on a 1080x1920 screen, the height is (int) 1113.6 = 1113 and the width is
        // 864.
        layout.height = (int) (screen_height * 0.58f);
        layout.width = (int) (screen_width * 0.8f);

        getWindow().setAttributes(layout);
    }

    /**
     * Each call replaces the static instance. Every dialog lays out and sizes itself.
     */
    public static TipsDialog createDialog(Context context) {

        mTipsDialog = new TipsDialog(context, R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent4);


        Locale locale = context.getResources().getConfiguration().locale;
        locale.getLanguage();


        return mTipsDialog;
    }

    /**
     * Read only in show(), so setTipsType must be called before show() to take effect.
     */
    private int tipsType = TIPS_HRV;

    public void setTipsType(int tipsType) {
        this.tipsType = tipsType;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layout = getWindow().getAttributes();

        // Each branch keeps the width at 80% and changes only the height: 58%, 45% and 35%, which
        // on a 1920 px tall screen gives 1113, 864 and 672.
        if(tipsType == TIPS_HRV){
            layout.height = (int) (screen_height * 0.58f);
            layout.width = (int) (screen_width * 0.8f);

            tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str5));
            tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str6));
        }else if(tipsType == TIPS_FATIGUE){
            layout.height = (int) (screen_height * 0.45f);
            layout.width = (int) (screen_width * 0.8f);

            tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str3));
            tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str4));
        }else if(tipsType == TIPS_VA){
            layout.height = (int) (screen_height * 0.35f);
            layout.width = (int) (screen_width * 0.8f);

            tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str1));
            tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str2));
        }

        // Applying the attributes after super.show() resizes the window that is already showing.
        getWindow().setAttributes(layout);
    }

    @Override
    public void onClick(View v) {
        // getViews registers this listener only on the close image. hide() keeps the dialog and
        // its text so that show() can reuse it.
        if(v == iv_close){
            hide();
        }
    }
}
