/*
 * Stand-in for ShareSDK (MobTech), written for this project: there are no share or sign-in
 * services here. The QQ platform; its user details also
 * hold the avatar URL key "figureurl_qq_2" (empty here).
 */
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = super.userInfo();
        res.put("figureurl_qq_2", getDb().getUserIcon());
        return res;
    }
}
