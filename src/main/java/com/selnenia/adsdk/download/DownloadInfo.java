package com.selnenia.adsdk.download;

/**
 * The app a download row belongs to; DatabaseManager names it in its update broadcast.
 */
public class DownloadInfo {

	public String packageName;
}
