package com.as.ytb.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the guide on the first run (see ViewPagerAdapter's "isFirstIn" flag), the home
 * screen afterwards.
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean firstRun = getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean(
				"isFirstIn", true);
		startActivity(new Intent(this, firstRun ? GuideActivity.class : Main.class));
		finish();
	}
}
