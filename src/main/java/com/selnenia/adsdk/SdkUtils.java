package com.selnenia.adsdk;

import android.content.Context;

import com.selnenia.adsdk.download.DownloadConfig;

/**
 * The ad server's base URL is a setting ("ad_base_url" in the SDK's preferences, default
 * R.string.ad_base_url).
 */
public class SdkUtils {

	public static String getBaseUrl(Context context) {
		return context.getSharedPreferences(DownloadConfig.PREF_NAME, Context.MODE_PRIVATE)
				.getString("ad_base_url", context.getString(com.as.ytb.downloader.R.string.ad_base_url));
	}
}
