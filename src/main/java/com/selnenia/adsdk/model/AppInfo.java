/*
 * Holds the four strings describing one app, set once by the constructor; with no setters they
 * can't change afterwards, and the object is Serializable so it can be stored or passed whole.
 */
package com.selnenia.adsdk.model;

import java.io.Serializable;

/**
 * One recommended app of a BannerGroup.
 */
public class AppInfo implements Serializable {

	private String packageName;
	private String publicTime;
	private String gpUrl;
	private String jumpUrl;

	public AppInfo(String packageName, String publicTime, String gpUrl, String jumpUrl) {
		this.packageName = packageName;
		this.publicTime = publicTime;
		this.gpUrl = gpUrl;
		this.jumpUrl = jumpUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public String getGpUrl() {
		return gpUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}
}
