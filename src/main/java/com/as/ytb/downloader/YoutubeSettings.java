package com.as.ytb.downloader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over the keys that AppSettings reads.
 */
public class YoutubeSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
