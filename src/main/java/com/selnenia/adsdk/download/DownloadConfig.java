package com.selnenia.adsdk.download;

public class DownloadConfig {

	/** Name of the SDK's SharedPreferences file. */
	public static final String PREF_NAME = "adsdk_config";
}
