/*
 * Client for the SDK server that fixes a target URL when built and passes each call to HttpHelper:
 * a GET with sorted parameters, a plain fetch, or a form POST.
 */
package com.selnenia.adsdk.network;

import android.content.Context;
import android.util.Log;

import com.selnenia.adsdk.SdkUtils;
import com.selnenia.adsdk.util.HttpHelper;

/**
 * http请求客户端
 */
public class HttpClient2 {

	private String serverUrl = "";
	private String path = "";
	private boolean enabled = true;
	public String defaultFormat = "json";
	public String responseFormat = "";

	public HttpClient2(Context context, String path) {
		this.path = path;
		// Base URL from SdkUtils with the path appended; path also goes to HttpHelper on each
		// request.
		serverUrl = SdkUtils.getBaseUrl(context) + path;
		Log.d("AD_SDK", "DefaultClient mServerUrl===" + serverUrl);
	}

	public HttpClient2(String serverUrl, int timeout) {

			this.serverUrl = serverUrl;
	}

	/**
	 * 发起请求
	 */
	public synchronized String request(Context context, RequestSpec spec,
			RequestParams params) throws Exception {
 
		// 将请求规范信息插入请求参数中
		if (spec != null) {
			// Lets the spec add its own entries before sending; params must be non-null because
			// its map is read below.
			spec.buildParams(params);
			responseFormat = spec.getFormat();
		}
		// 发起请求
		return HttpHelper.getWithParams(context, serverUrl, path, params.getParams());
	}

	public synchronized String fetch(Context context) throws Exception {
		return HttpHelper.fetchString(context, serverUrl);
	}

	public String requestForm(Context context, RequestSpec spec, String param,
			String ticket) throws Exception {
		return HttpHelper.postRequest(context, serverUrl, path,
				param, ticket);
	}
	
}
