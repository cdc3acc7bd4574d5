package com.selnenia.adsdk.model;

import java.io.Serializable;

/**
 * Status of an answer from the ad server.
 */
public class BaseResponse implements Serializable {

	private int code;
	private String context;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode2() {
		return code;
	}

	public String getContext2() {
		return context;
	}
}
