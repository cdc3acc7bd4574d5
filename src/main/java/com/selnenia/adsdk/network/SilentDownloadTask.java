package com.selnenia.adsdk.network;

import android.content.Context;
import android.os.Handler;

/**
 * 获取静默下载列表
 */
 
public class SilentDownloadTask extends CachedTask {

	/**
	 * what is the code for handler messages; results are cached under "silent_download".
	 */
	public SilentDownloadTask(Handler handler, Context context,int what) {
		super(context);
		this.setHandler(handler, what);
		this.setCacheName("silent_download");
	 
	}

	@Override
	public Object compute(Object... params) throws Exception {
	
			 return new AdApi().fetchRemoteConfig(context);
	
	}
}
