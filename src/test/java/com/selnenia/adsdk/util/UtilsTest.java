/*
 * Checks the pure helpers in Utils, Md5Hex and StringUtils, plus the network and preference
 * helpers that read the Robolectric application.
 */
package com.selnenia.adsdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.selnenia.adsdk.download.DownloadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void hashesSignAndBlankRules() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(new byte[0]));
		assertNull(Utils.md5(null));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Hex.toHex(Md5Hex.md5Range("xabcx".getBytes(), 1, 3)));
		assertEquals("94397B66403679377823701A018B86CA", Utils.sign("p", "v"));
		// ceilHalf halves and rounds up: 5 gives 3, 4 gives 2, 1 gives 1, and 0 stays 0.
		assertEquals(0, Utils.ceilHalf(0));
		assertEquals(1, Utils.ceilHalf(1));
		assertEquals(2, Utils.ceilHalf(4));
		assertEquals(3, Utils.ceilHalf(5));
	}

	@Test
	public void networkTypeAndPrefs() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(cm.getActiveNetworkInfo().getType(), Utils.getNetworkType(app));
		// With no active network, both helpers report -100: the type as an int and the name as its
		// string.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-100, Utils.getNetworkType(app));
		assertEquals("-100", Utils.getNetworkName(app));

		// A missing key reads as 0. The put with a blank key stores nothing, which leaves one
		// entry in the DownloadConfig.PREF_NAME file.
		assertEquals(0, Utils.getPrefInt(app, "n"));
		Utils.putPrefInt(app, "n", 7);
		Utils.putPrefInt(app, " ", 8);
		assertEquals(7, Utils.getPrefInt(app, "n"));
		assertEquals(1, app.getSharedPreferences(DownloadConfig.PREF_NAME, 0).getAll().size());
		assertTrue(StringUtils.isBlank(null));
		assertTrue(StringUtils.isBlank(" \t\n"));
		assertFalse(StringUtils.isBlank(" a "));
		assertTrue(StringUtils.allNotBlank("a", "b"));
		assertFalse(StringUtils.allNotBlank("a", " "));
		// allNotBlank returns false for an empty or null argument list rather than true.
		assertFalse(StringUtils.allNotBlank());
		assertFalse(StringUtils.allNotBlank((String[]) null));
	}
}
