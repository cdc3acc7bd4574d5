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

	public int getCode() {
		return code;
	}

	public String getContext() {
		return context;
	}
}
