package com.selnenia.adsdk;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's entry point, which is not part of this source. It keeps the SDK's
 * context (AppGlobals.context) current and shows no ads.
 */
public class a_2 {

	private static a_2 instance;
	private boolean enabled;

	public static synchronized a_2 a() {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/** Called from the host activity's onStart. */
	public void a(Activity activity) {
		AppGlobals.context = activity.getApplicationContext();
	}

	public void b(boolean enabled) {
		this.enabled = enabled;
	}

	/** Called from the host activity's onStop. */
	public void b(Activity activity) {
	}
}
