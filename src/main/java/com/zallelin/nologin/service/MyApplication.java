/*
 * Sets up process-wide state once when the application starts. It installs a StrictMode VM policy
 * and starts crash reporting. It creates the shared language helper and the background thread,
 * then fills static fields in Common from the saved language, the stored user info and a bundled
 * font. While the first-run flag reads false, it also writes a default activity_period value. Both
 * public static fields stay null until onCreate runs.
 */
package com.zallelin.nologin.service;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.common.UserInfo;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.LanguageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends MultiDexApplication{

    public static LanguageUtils mLanguageUtils=null;
	public static ZallelinHandlerThread handlerThread=null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		mLanguageUtils=new LanguageUtils(getApplicationContext());
		// One background thread is shared through this static field. It is started here and
		// quit in onTerminate.
		handlerThread=new ZallelinHandlerThread("Zallelin_Network");
		handlerThread.start();
		
		// A stored language value of 1 clears Common.isGoogle, and any other value sets it.
		if(mLanguageUtils.getLanguage()==1){
			Common.isGoogle=false;
		}else{
			Common.isGoogle=true;
		}
		
		Common.userInfo=UserInfo.getUserInfoFromSharedPreferences(getApplicationContext());
		Common.typeface_number=Typeface.createFromAsset(getApplicationContext().getAssets(),"Count.ttf");
		SharePrefenceUtils spUtil=new SharePrefenceUtils(getApplicationContext(),SharePrefenceUtils.SP_NAME);
		boolean isFirst = spUtil.getSpBoolean(SharePrefenceUtils.IS_FIRST);
		if(!isFirst){
			spUtil.setSpString("activity_period", "Sun Mon Tue Wed Thur Fri Sat");
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		handlerThread.quit();
	}
	
	
	
}
