package com.as.ytb.downloader.a;

import android.content.Context;

import com.selnenia.adsdk.util.NetworkUtil;

public class NetworkChecker {

	/** True when the active network is connected. */
	public boolean isConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
