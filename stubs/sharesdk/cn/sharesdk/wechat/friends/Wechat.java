/*
 * Stand-in for ShareSDK (MobTech), written for this project: there are no share or sign-in
 * services here. The WeChat platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
