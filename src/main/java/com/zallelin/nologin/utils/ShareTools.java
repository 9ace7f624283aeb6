/*
 * Shares a screenshot image through ShareSDK platforms, starts third-party logins, and sends every
 * platform callback on to one ShareListener. Each login method clears the platform's stored
 * account, registers this object as the callback, and then asks for the user's profile or for
 * authorization. When a login completes, onComplete writes the user id and, for three platforms, a
 * token and login name before it reports the nickname and avatar URL. Cancel and error both end in
 * ShareFailed. The listener must be set before a callback arrives, or the result is not reported.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * One instance serves both sharing and login: it is registered as the ShareSDK callback, and
 * onComplete stores login results in the "zallelin_userinfo" preferences before notifying the
 * ShareListener.
 */
public class ShareTools implements PlatformActionListener {

	private Context context;
	private ShareListener listener;
	/**
	 * Preference key under which a completed QQ login stores the boolean true.
	 */
	private String qq = "QQ";
	/**
	 * Preferences that onComplete writes login results into; this instance opens them once, in the
	 * constructor.
	 */
	private SharePrefenceUtils spUtils;
	private String tempFilePath;

	public ShareTools(Context context) {
		this.context = context;
		spUtils = new SharePrefenceUtils(context, "zallelin_userinfo");
	}

	public void QzoneShare(String shareText, String sharePath, int shareType) {

	}

	public void FacebookShare() {

		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		// The image is read from the static ImageUtils.shotFilePath, so whatever file that path
		// names at call time is what gets shared.
		sp.setImagePath(ImageUtils.shotFilePath);
		sp.setText("HEARTRATE");

		facebook.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		facebook.share(sp);

	}

	public void TwitterShare() {

	}

	public void WechartShare(String shareText) {
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setText(shareText);
		sp.setTitle("分享");
		sp.setImagePath(ImageUtils.shotFilePath);
		// 启动分享
		weixin.share(sp);
	}

	public void WechartCicleShare(String shareText) {

	}

	public void SinaWeiboShare(String shareText) {

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(shareText);
		sp.setImagePath(ImageUtils.shotFilePath);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		weibo.share(sp);

	}

	// -----------------------------login----------------------------------------------

	public void twitterLogin() {

	}

	public void facebookLogin() {
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		// The stored account is cleared first, so the showUser call below goes through a fresh
		// login instead of reusing the one held before.
		facebook.removeAccount(false);
		facebook.setPlatformActionListener(this);
		facebook.SSOSetting(false);
		// Passing null asks for the logged-in user's own profile; the result comes back through
		// onComplete.
		facebook.showUser(null);
	}

	public void qqLogin() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.removeAccount(false);
		qq.setPlatformActionListener(this);
		qq.SSOSetting(false);
		qq.showUser(null);
	}

	public void sinaLogin() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount(false);
		weibo.SSOSetting(false);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		// Weibo only authorizes and does not fetch a profile, so onComplete reads its name and
		// icon from the PlatformDb.
		weibo.authorize();
	}

	public void googlePlusLogin() {

	}
	public void wechatLogin() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// Unlike the other logins, Wechat passes true to both removeAccount and SSOSetting.
		wechat.removeAccount(true);
		wechat.SSOSetting(true);
		wechat.setPlatformActionListener(this);
		wechat.showUser(null);
	}

	// -----------------------------------callback---------------------------------
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// A cancelled share or login is reported through ShareFailed, the same as an error.
		if (listener != null) {
			listener.ShareFailed();
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Stays null for shares and for Facebook logins, because no branch below sets it for them.
		String headUrl = null;
		PlatformDb platDB = platform.getDb();
		// A share's completion is no login: it stores nothing of the account.
		boolean login = action != Platform.ACTION_SHARE;
		// Every action other than a share stores the platform user id as openid, Facebook
		// included.
		if (login) spUtils.setSpString("openid", platDB.getUserId());
		platDB.getUserId();
		if (login && platDB.getPlatformNname().equals("QQ")) {
			spUtils.setSpString("token", platDB.getToken());
			spUtils.setSpBoolean(qq, true);
			spUtils.setSpString("oauthName", "qq");
			// QQ's avatar comes from the raw response map, while Wechat and Weibo take the icon
			// saved in the PlatformDb.
			headUrl = res.get("figureurl_qq_2").toString();
		}
        else if (login && platDB.getPlatformNname().equals(Wechat.NAME)) {
        	spUtils.setSpString("token", platDB.getToken());
        	spUtils.setSpString("oauthName", "weixin");
        	headUrl = platDB.getUserIcon();
		}
        else if(login && platDB.getPlatformNname().equals(SinaWeibo.NAME)){
        	spUtils.setSpString("token", platDB.getToken());
			spUtils.setSpString("oauthName", "weibo");
			headUrl = platDB.getUserIcon();
		}
		// The nickname is read for shares as well, so ShareSuccess gets whatever name the
		// PlatformDb holds at that point.
		String nickname = platDB.getUserName();
		 
		// Preferences have already been written at this point, so a missing listener loses only
		// the notification.
		if(listener != null){
			listener.ShareSuccess(nickname, headUrl);
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (listener != null) {
			listener.ShareFailed();
		}
	}

	/**
	 * Replaces any earlier listener; only the most recent one receives callbacks.
	 */
	public void setShareListener(ShareListener listener) {
		this.listener = listener;
	}

	/**
	 * A share and a login both report success through ShareSuccess; after a share, headerUrl is
	 * null.
	 */
	public interface ShareListener {
		void ShareSuccess(String nickName, String headerUrl);

		void ShareFailed();
	}

}
