/*
 * Response holder that adds a single Ota payload, named data, to HttpReturn2.
 */
package com.zallelin.nologin.javabeans;

public class OtaHttpReturn extends HttpReturn2 {

	private Ota data;

	public Ota getData() {
		return data;
	}

	public void setData(Ota data) {
		this.data = data;
	}


	
	
}
