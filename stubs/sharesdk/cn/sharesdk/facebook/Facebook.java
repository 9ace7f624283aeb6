/*
 * Stand-in for ShareSDK (MobTech), written for this project: there are no share or sign-in
 * services here. The Facebook platform.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
