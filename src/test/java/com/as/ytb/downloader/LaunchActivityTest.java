/*
 * Checks where LaunchActivity sends the user: to GuideActivity while the "isFirstIn" flag in
 * "first_pref" is unset, and to Main once it is false.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/**
	 * Builds a new launcher on each call and returns the class name of the activity it started, so
	 * the two calls see the preference change in between.
	 */
	private String started() {
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).create().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void firstRunOpensGuideThenMain() {
		assertEquals(GuideActivity.class.getName(), started());
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirstIn", false).commit();
		assertEquals(Main.class.getName(), started());
	}
}
