package com.zallelin.nologin.ppg.databeans;

import com.zallelin.nologin.javabeans.HttpReturn;

import java.io.Serializable;

/**
 * Reply of the heartbeatcollect API, read by Gson from JSON such as
 * {"msgCode":1,"data":{"id":12,"upload":"on"}}.
 */
public class HttpDataReturn extends HttpReturn {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * id is the server's record id; upload is "on" when the raw file is to be uploaded too.
	 */
	public static class Data implements Serializable {

		private int id;
		private String upload;

		public int getId() {
			return id;
		}

		public String getUpload() {
			return upload;
		}
	}
}
