package com.zallelin.nologin.javabeans;

import java.io.Serializable;

/**
 * Reply of the server, read by Gson from JSON such as {"msgCode":1}. msgCode 1 means success.
 */
public class HttpReturn implements Serializable {

	private int msgCode;

	public int getMsgCode() {
		return msgCode;
	}
}
