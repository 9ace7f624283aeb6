package com.zallelin.nologin.javabeans;

import java.io.Serializable;

/**
 * The data payload of OtaHttpReturn. No caller reads a field of it.
 */
public class Ota implements Serializable {
}
