package com.mobile.config;

import android.content.Context;

/**
 * Stand-in for a remote-configuration library that no registry serves. Main starts it; with no
 * configuration server there is nothing to fetch, so it does nothing.
 */
public class ConfigService {

	public static void a(Context context) {
	}
}
