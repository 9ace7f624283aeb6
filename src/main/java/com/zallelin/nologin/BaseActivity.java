package com.zallelin.nologin;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens. Each screen draws its own title bar (customview.MyTitleView),
 * so the theme has no action bar; the screens that belong to the activity stack add themselves to
 * utils.AppManager.
 */
public class BaseActivity extends FragmentActivity {

}
