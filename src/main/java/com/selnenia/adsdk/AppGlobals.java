package com.selnenia.adsdk;

import android.content.Context;

import java.io.File;

/**
 * Process-wide state of the SDK: the context that a_2 sets on start, and the cache files of the
 * cached tasks.
 */
public class AppGlobals {

	public static Context context;

	public static File getCacheFile(Context context, String name) {
		return new File(context.getCacheDir(), name);
	}
}
