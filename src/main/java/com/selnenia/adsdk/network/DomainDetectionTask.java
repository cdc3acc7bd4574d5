/*
 * Cached task whose background work calls AdApi.detectDomain with domainId, caching under
 * "domain_detection" and reporting to the given handler and code.
 */
package com.selnenia.adsdk.network;

import android.content.Context;
import android.os.Handler;

/**
 * 域名检测
 */
public class DomainDetectionTask extends CachedTask {

	private int domainId;

	public DomainDetectionTask(Handler handler, Context context,int what) {
		super(context);
		this.setHandler(handler, what);
		this.setCacheName("domain_detection");
		this.domainId=domainId;
	}

	@Override
	public Object compute(Object... params) throws Exception {
		return new AdApi().detectDomain(context,this.domainId);
		
	}
}
