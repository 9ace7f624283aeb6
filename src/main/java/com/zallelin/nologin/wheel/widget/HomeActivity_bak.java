/*
 * Declares an empty support-library Fragment with no views or behaviour.
 */
package com.zallelin.nologin.wheel.widget;

import android.support.v4.app.Fragment;

public class HomeActivity_bak extends Fragment {
}
