package com.selnenia.adsdk.network;

import android.content.Context;
import android.util.Log;

import com.selnenia.adsdk.model.BannerGroup;
import com.selnenia.adsdk.stat.StatusMode;

import java.util.HashMap;

/**
 * Stand-in for the ad server's API, which is not rebuilt. It answers as a server with no
 * campaigns would: no recommended apps, nothing to detect or download, and every report accepted
 * (code 200). Each call is logged under the SDK's "AD_SDK" tag.
 */
public class AdApi {

	public Object getRecommended(Context context, int featureId) {
		Log.d("AD_SDK", "getRecommended " + featureId);
		return new HashMap<Integer, BannerGroup>();
	}

	public Object detectDomain(Context context, int domainId) {
		Log.d("AD_SDK", "detectDomain " + domainId);
		return new HashMap<Integer, BannerGroup>();
	}

	public Object fetchRemoteConfig(Context context) {
		Log.d("AD_SDK", "fetchRemoteConfig");
		return new HashMap<Integer, BannerGroup>();
	}

	public StatusMode uploadAccessLogs(Context context, String sign, int count) {
		return accepted("uploadAccessLogs " + sign + " " + count);
	}

	public StatusMode reportGpEvent(Context context, int adId) {
		return accepted("reportGpEvent " + adId);
	}

	public StatusMode reportAction(Context context, int adId, String key, String extra1,
			String extra2, String extra3) {
		return accepted("reportAction " + adId + " " + key);
	}

	public StatusMode reportActionLog(Context context, int adId, String key, String extra1,
			String extra2, String extra3) {
		return accepted("reportActionLog " + adId + " " + key);
	}

	public StatusMode reportActionTrace(Context context, int adId, String key, String extra1,
			String extra2, String extra3) {
		return accepted("reportActionTrace " + adId + " " + key);
	}

	private StatusMode accepted(String call) {
		Log.d("AD_SDK", call);
		StatusMode status = new StatusMode();
		status.setCode(200);
		return status;
	}
}
