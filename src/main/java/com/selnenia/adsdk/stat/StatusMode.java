/*
 * Turns a server JSON reply into a response object with its integer code and its data string,
 * which the upload code checks against 200.
 */
package com.selnenia.adsdk.stat;

import android.text.TextUtils;

import com.selnenia.adsdk.model.BaseResponse;

import org.json.JSONObject;

public class StatusMode extends BaseResponse {
	public StatusMode() {
	}
	private String data;

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Returns null for a null or empty string, and a missing code or data becomes 0 or "".
	 * Malformed JSON throws from JSONObject.
	 */
	public static StatusMode parse(String result) throws Exception {
		StatusMode status = null;
		if (!TextUtils.isEmpty(result)) {
			status = new StatusMode();
			JSONObject jobj = new JSONObject(result);
			status.setCode(jobj.optInt("code"));
			status.setData(jobj.optString("data"));
		}
		return status;
	}

	@Override
	public String toString() {
		return "StatusMode [data=" + data + ", getCode()=" + getCode()
				+ ", getContext()=" + getContext() + "]";
	}
}
