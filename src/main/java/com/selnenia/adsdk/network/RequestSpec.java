package com.selnenia.adsdk.network;

import java.util.TreeMap;

/**
 * 服务器支持的请求规范
 */
public interface RequestSpec {

	/**
	 * 请求格式
	 */
	String getFormat();
	
	/**
	 * 创建请求参数
	 */
	TreeMap<String, String> buildParams(RequestParams rp) throws Exception;
}
