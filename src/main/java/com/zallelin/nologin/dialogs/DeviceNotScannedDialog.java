/*
 * A dialog with refresh, skip and close controls, each of which hides the dialog and then runs the
 * Runnable passed in for it. The four-argument constructor applies the dialog_device_not_scanned
 * style through the theme constructor, which inflates the layout and registers this dialog as the
 * listener for all three views. It then stores the callbacks.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotScannedDialog extends Dialog implements View.OnClickListener {
    Button btn_refresh;
    Button btn_skip;
    ImageView iv_close;
    Runnable run_refresh;
    Runnable run_skip;
    Runnable run_close;


    public DeviceNotScannedDialog(@NonNull Context context, Runnable runnable_refresh, Runnable runnable_skip, Runnable runnable_close) {
        this(context, R.style.dialog_device_not_scanned);
        this.run_refresh = runnable_refresh;
        this.run_skip = runnable_skip;
        this.run_close = runnable_close;
    }

    /**
     * Used on its own, this constructor leaves all three callbacks null.
     */
    public DeviceNotScannedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_device_not_scanned);
        btn_refresh = (Button) findViewById(R.id.deviceNotFound_btn_refresh);
        btn_refresh.setOnClickListener(this);
        btn_skip = (Button) findViewById(R.id.deviceNotFound_btn_skip);
        btn_skip.setOnClickListener(this);
        iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener(this);

    }

    /**
     * Each branch hides the dialog before running its callback, so the callback runs after the
     * dialog has left the screen. The callbacks are not null-checked, so each control clicked
     * needs a non-null Runnable.
     */
    @Override
    public void onClick(View view) {
        if (view == iv_close) {
            hide();
            run_close.run();
        } else if (view == btn_skip) {
            hide();
            run_skip.run();
        } else if (view == btn_refresh) {
            hide();
            run_refresh.run();
        }
    }
}
