/*
 * Stand-in for ShareSDK (MobTech), written for this project: there are no share or sign-in
 * services here. A share/sign-in platform. authorize() and
 * showUser() sign in a local user of the platform (id "local_<name>", a fresh token, no icon) and
 * report it through onComplete; showUser() also passes the user's details in the result map.
 * share() keeps the ShareParams (getSharedParams()) and reports onComplete. All callbacks run at
 * once on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class Platform {

    public static final int SHARE_IMAGE = 2;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private final List<ShareParams> sharedParams = new ArrayList<ShareParams>();
    private PlatformActionListener listener;

    protected Platform(String name) {
        db = new PlatformDb(name);
    }

    public String getName() {
        return db.getPlatformNname();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on through the platform's app; there is none here, so it has no effect. */
    public void SSOSetting(boolean disabled) {
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
        db.token = null;
    }

    public void authorize() {
        signIn();
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public void showUser(String account) {
        if (db.token == null) {
            signIn();
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, userInfo());
        }
    }

    public void share(ShareParams params) {
        sharedParams.add(params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The ShareParams given to share() so far (stand-in accessor). */
    public List<ShareParams> getSharedParams() {
        return sharedParams;
    }

    /** The user details showUser() reports; platforms add their own keys. */
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        return res;
    }

    private void signIn() {
        String name = getName();
        db.userId = "local_" + name.toLowerCase();
        db.userName = "Local " + name + " user";
        db.userIcon = "";
        db.token = UUID.randomUUID().toString();
    }

    public static class ShareParams {

        private String title;
        private String text;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
