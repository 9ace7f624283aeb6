/*
 * A Dialog for a lost connection that only applies the dialog_lost_connection style; it sets no
 * content view or listeners itself.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zallelin.nologin.R;

public class ConnectionLostDialog extends Dialog {


    public ConnectionLostDialog(@NonNull Context context) {
        this(context, R.style.dialog_lost_connection);
     
    }

    public ConnectionLostDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

     

    }


}
