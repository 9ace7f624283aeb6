/*
 * A dialog built from the device_not_found layout whose close icon runs an optional callback and
 * then hides the dialog. The theme constructor inflates the layout and registers the click
 * listener. The Runnable constructor delegates to it with the dialog_device_not_found style and
 * then stores the callback.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotFoundDialog extends Dialog implements View.OnClickListener{
    ImageView iv_close;
    Runnable runnable_close;


    public DeviceNotFoundDialog(@NonNull Context context, Runnable run_close) {
        this(context, R.style.dialog_device_not_found);
        this.runnable_close=run_close;
    }

    public DeviceNotFoundDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_device_not_found);
        iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener(this);
       
    }

    /**
     * A null callback is skipped, so the close icon still hides the dialog. hide() keeps the
     * dialog instance and does not dismiss it, so the same object can be shown again.
     */
    @Override
    public void onClick(View view) {
        if (view == iv_close) {
            if (runnable_close!=null)
                runnable_close.run();
            hide();
        }
    }

}
