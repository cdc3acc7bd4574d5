/*
 * Cached task calling AdApi.getRecommended for featureId, cached under "feature" and reported to
 * the given handler.
 */
package com.selnenia.adsdk.network;

import android.content.Context;
import android.os.Handler;

/**
 * 获取主界面推荐列表
 */
public class FeatureTask extends CachedTask {

	private int featureId;
	public static boolean enabled=true;

	public FeatureTask(Handler handler, Context context,int what,int featureId) {
		super(context);
		this.setHandler(handler, what);
		this.setCacheName("feature");
		// enabled is static, so constructing any FeatureTask sets it true for all.
		this.enabled=true;
		this.featureId=featureId;
	}

	@Override
	public Object compute(Object... params) throws Exception {
	
			return new AdApi().getRecommended(context,this.featureId);
	
	}
}
