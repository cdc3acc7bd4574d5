/*
 * Tests the stat reporting paths by reading back what they log under the AD_SDK tag.
 * StatQueue.report is called with each type. StatCache stores counts in a file while offline, then
 * uploads them and deletes the file once a network is back.
 */
package com.selnenia.adsdk.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * After idling the main looper, re-reads the whole log every 20 ms until count matching lines
	 * appear or eight seconds pass; it returns whatever matched, so callers check the content.
	 */
	private List<String> calls(String prefix, int count) throws InterruptedException {
		List<String> calls = new ArrayList<String>();
		long end = System.currentTimeMillis() + 8000;
		while (calls.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			calls.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_SDK")) {
				if (item.msg.startsWith(prefix)) {
					calls.add(item.msg);
				}
			}
		}
		return calls;
	}

	@Test
	public void reportHandsEachTypeToAdApi() throws Exception {
		// Type 1 gets fewer values and logs no key, while types 2 to 4 log theirs.
		StatQueue.report(app, 1, 7);
		for (int type = 2; type <= 4; type++) {
			StatQueue.report(app, type, 7, "k" + type, "x", "y", "z");
		}
		assertEquals("[reportGpEvent 7, reportAction 7 k2, reportActionLog 7 k3, reportActionTrace 7 k4]",
				calls("report", 4).toString());
	}

	@Test
	public void statCacheWritesCountsAndUploadsThem() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, so the counts stay in the file instead of being uploaded.
		StatCache cache = StatCache.getInstance(app);
		cache.addStat("open");
		cache.addStat("open");
		cache.addStat("pkg.downloadstart");
		// This add with true leaves the stored count at 1, as the file and upload checks show.
		cache.addStat("pkg.downloadstart", true);
		File file = new File(app.getFilesDir(), ".stat5");
		long end = System.currentTimeMillis() + 5000;
		// Each pass opens a fresh stream and reads the first int, stopping once it equals the file
		// length, which means the write has finished.
		DataInputStream in = null;
		// the header (bytes written so far) is written last
		while ((in == null || in.readInt() != file.length()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			in = file.length() > 4 ? new DataInputStream(new FileInputStream(file)) : null;
		}
		// The int after the header is skipped, and name and count pairs follow it.
		in.readInt();
		String first = in.readUTF();
		int firstCount = in.readInt();
		String second = in.readUTF();
		in.close();
		// The order of entries in the file is not fixed, so the check accepts either name first.
		assertEquals("open".equals(first) ? "pkg.downloadstart" : "open", second);
		assertEquals("open".equals(first) ? 2 : 1, firstCount);

		shadowOf(cm).setActiveNetworkInfo(online);
		// Once the network is restored, both counts are uploaded.
		List<String> uploads = calls("uploadAccessLogs", 2);
		assertTrue(uploads.toString(), uploads.contains("uploadAccessLogs open 2"));
		assertTrue(uploads.toString(), uploads.contains("uploadAccessLogs pkg.downloadstart 1"));
		end = System.currentTimeMillis() + 5000;
		// Both the stat file and its .sdi companion are removed after the upload.
		while ((file.exists() || new File(app.getFilesDir(), ".stat5.sdi").exists())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(file.exists());
		assertFalse(new File(app.getFilesDir(), ".stat5.sdi").exists());
	}
}
