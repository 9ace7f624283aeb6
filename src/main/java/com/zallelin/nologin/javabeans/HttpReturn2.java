package com.zallelin.nologin.javabeans;

/**
 * Base of the replies that carry a data payload (OtaHttpReturn, SOSHttpReturn). It has the same
 * msgCode as HttpReturn.
 */
public class HttpReturn2 extends HttpReturn {
}
