/*
 * Checks two screens. The YoutubeSettings preference screen writes the keys AppSettings reads,
 * with defaults of folder "YoutubeDownloader" and thumbnails on. GuideActivity keeps its three-dot
 * row in step with its three-page pager, and its start button clears the first-run flag, opens
 * Main and finishes.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.as.ytb.downloader.a.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsGuideTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsStoreWhatAppSettingsReads() {
		YoutubeSettings screen = Robolectric.setupActivity(YoutubeSettings.class);
		AppSettings settings = new AppSettings(screen);
		assertEquals("YoutubeDownloader", settings.getDownloadFolder());
		assertTrue(settings.isThumbnailNeeded());
		((EditTextPreference) screen.findPreference("setting_download_folder_edit")).setText("Clips");
		((CheckBoxPreference) screen.findPreference("need_thumbnail")).setChecked(false);
		// A fresh AppSettings built on the application context sees the values the preferences
		// just stored, so both read the same store.
		settings = new AppSettings(screen.getApplication());
		assertEquals("Clips", settings.getDownloadFolder());
		assertFalse(settings.isThumbnailNeeded());
	}

	/**
	 * The dot for the current page is the only disabled one; the other two stay enabled.
	 */
	private void assertDot(LinearLayout dots, int page) {
		for (int i = 0; i < 3; i++) {
			assertEquals(i != page, dots.getChildAt(i).isEnabled());
		}
	}

	@Test
	public void guideDotFollowsPageAndStartEndsFirstRun() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		assertEquals(3, pager.getAdapter().getCount());
		assertDot(dots, 0);
		pager.setCurrentItem(1);
		assertDot(dots, 1);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertDot(dots, 2);
		guide.findViewById(R.id.iv_start_weibo).performClick();
		// The default passed here is true, so reading false proves the click stored false.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		assertEquals(Main.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
