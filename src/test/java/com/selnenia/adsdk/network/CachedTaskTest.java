/*
 * Tests the cached network tasks, which first hand back the data stored in their cache file, then
 * send fresh data through a main-looper handler and write it to the cache. The handler keeps
 * copies of each message, and await idles the main looper until the expected count arrives.
 * mergeData is checked separately on hand-built banner groups.
 */
package com.selnenia.adsdk.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnenia.adsdk.AppGlobals;
import com.selnenia.adsdk.model.AppInfo;
import com.selnenia.adsdk.model.BannerGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CachedTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages are recycled after dispatch, so a copy is kept.
			got.add(Message.obtain(msg));
		}
	};

	/**
	 * Idles and polls every 10 ms for up to five seconds, then requires the exact count, so an
	 * extra message fails the test too.
	 */
	private void await(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (got.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, got.size());
	}

	/**
	 * Arguments come in pairs, each pair giving an AppInfo's first two constructor values.
	 */
	private static BannerGroup group(String... nameTime) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < nameTime.length; i += 2) {
			apps.add(new AppInfo(nameTime[i], nameTime[i + 1], null, null));
		}
		return new BannerGroup(apps);
	}

	private static Map<Integer, Object> data(BannerGroup one, BannerGroup two) {
		Map<Integer, Object> m = new HashMap<Integer, Object>();
		m.put(1, one);
		m.put(2, two);
		return m;
	}

	@Test
	public void tasksSendCachedThenFreshDataAndRewriteCache() throws Exception {
		// The message what values are 11, 12 and 13 in order, matched by 11 + i below.
		CachedTask[] tasks = { new FeatureTask(handler, app, 11, 3), new DomainDetectionTask(handler, app, 12),
				new SilentDownloadTask(handler, app, 13) };
		String[] names = { "feature", "domain_detection", "silent_download" };
		for (int i = 0; i < tasks.length; i++) {
			String file = AppGlobals.getCacheFile(app, names[i]).getAbsolutePath();
			// Seeds the cache with key 1 holding a one-app group and key 2 holding null.
			CachedTask.saveObject(null, file, data(group("a", "1"), null));
			got.clear();
			tasks[i].runWithCache(true);
			await(2);
			assertEquals(11 + i, got.get(0).what);
			// The first message carries the cached map with arg2 1; the second carries the fresh
			// map, empty here, with arg1 and arg2 0, and the cache file then holds that fresh map.
			assertEquals(1, got.get(0).arg2);
			assertEquals(1, ((BannerGroup) ((Map<?, ?>) got.get(0).obj).get(1)).getPackages().size());
			assertEquals(11 + i, got.get(1).what);
			assertEquals(0, got.get(1).arg1);
			assertEquals(0, got.get(1).arg2);
			assertEquals(new HashMap<Integer, Object>(), got.get(1).obj);
			assertEquals(got.get(1).obj, CachedTask.loadObject(null, file));
		}

		// With no active network, runWithCache(false) sends only the error message, with arg1 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		got.clear();
		tasks[0].runWithCache(false);
		await(1);
		assertEquals(1, got.get(0).arg1);
		assertEquals("Network is not connect!", got.get(0).obj);
	}

	@Test
	public void mergeDataFlagsChangedGroups() {
		CachedTask task = new FeatureTask(handler, app, 1, 1);
		Map<Integer, Object> fresh = data(group("a", "1"), null);
		// With no cached data, the fresh map comes back as the same object.
		assertSame(fresh, task.mergeData(null, fresh));

		Object[][] cases = {
				// cached key 1, fresh key 1, closable; cached key 2, fresh key 2, visible, closable
				{ group("a", "1", "b", "1"), group("a", "1", "b", "1"), false, group("a", "1", "b", "1"), group("a", "1", "b", "1"), false, false },
				{ group("a", "1", "b", "1"), group("a", "1", "c", "1"), true, group("a", "1", "b", "1"), group("a", "1", "c", "1"), true, false },
				{ group("a", "1", "b", "1"), group("a", "1", "b", "2"), true, group("a", "1", "b", "1"), group("a", "1", "b", "2"), false, true },
				{ group("a", "1"), group("a", "1", "b", "1"), true, group("a", "1"), group("a", "1", "b", "1"), true, false } };
		// Per case, the key 1 group's closable flag, set true beforehand, is cleared only when the
		// group matches the cached one in both names and values. The key 2 group, set visible
		// beforehand, stays visible when its names changed. It is made closable instead when only
		// a value changed, as with b going from "1" to "2".
		for (Object[] c : cases) {
			BannerGroup one = (BannerGroup) c[1], two = (BannerGroup) c[4];
			one.setClosable(true);
			two.setVisible(true);
			task.mergeData(data((BannerGroup) c[0], (BannerGroup) c[3]), data(one, two));
			assertEquals(c[2], one.isClosable());
			assertEquals(c[5], two.isVisible());
			assertEquals(c[6], two.isClosable());
		}
	}
}
