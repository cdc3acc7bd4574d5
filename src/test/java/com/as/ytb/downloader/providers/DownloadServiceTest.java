/*
 * Robolectric tests of the background download service, run against a local HTTP server on a
 * loopback port the system picks. Each test queues rows in the download provider and polls until
 * the service writes the expected status, file and byte counts; DownloadPageTest uses waitUntil
 * too. Three paths serve a full body, a body that fails until a flag is set, and a body that
 * stalls on two latches. tearDown opens those latches so handler threads can finish before the
 * server stops.
 */
package com.as.ytb.downloader.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.util.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * Filled from Random(1) in setUp, so every run serves the same 50000 bytes.
	 */
	private final byte[] body = new byte[50000];
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch finish = new CountDownLatch(1);
	/**
	 * The test thread writes this and the server threads read it, hence volatile.
	 */
	private volatile boolean available;
	private volatile String headers;
	private HttpServer server;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws IOException {
		new Random(1).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/video", ex -> send(ex, body.length));
		server.createContext("/late", ex -> {
			// Records the Cookie and User-Agent headers of each request, and answers 404 with no
			// body until available is set.
			headers = ex.getRequestHeaders().getFirst("Cookie") + " " + ex.getRequestHeaders().getFirst("User-Agent");
			if (available) send(ex, body.length); else { ex.sendResponseHeaders(404, -1); ex.close(); }
		});
		// Sends the first 1000 bytes, then stalls on the latches.
		server.createContext("/slow", ex -> send(ex, 1000));
		server.setExecutor(Executors.newCachedThreadPool()); // the slow one must not hold up the others
		server.start();
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		release.countDown();
		finish.countDown();
		server.stop(0);
	}

	/** Sends the body; a slow one pauses until the test releases it, and then again before its end. */
	private void send(HttpExchange ex, int first) throws IOException {
		// The length header always announces the full body, even when the first write is partial.
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body, 0, first);
		// For the slow path with first = 1000: bytes 0 to 999, wait for release, bytes 1000 to
		// 1999, wait for finish, then the remaining 48000.
		if (first < body.length) {
			out.flush();
			await(release);
			out.write(body, first, 1000);
			out.flush();
			await(finish); // the cancelled download must stop before the end
			first += 1000;
		}
		out.write(body, first, body.length - first);
		ex.close();
	}

	/**
	 * The wait result and any interruption are ignored, so after ten seconds the handler goes on
	 * anyway.
	 */
	private static void await(CountDownLatch latch) {
		try {
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The URL uses the port the server was actually bound to.
	 */
	private Uri queue(String path, String title) {
		// As StreamActivity queues a download.
		return DownloadContract.addDownload(resolver, "http://127.0.0.1:" + server.getAddress().getPort() + path, title,
				app.getPackageName(), OpenDownloadReceiver.class.getCanonicalName(), "video/mp4", title, "d", "v" + path);
	}

	/**
	 * Polls every 20 ms and fails the assertion once ten seconds pass without the condition
	 * holding.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	/**
	 * Queries the row with where as the selection, copies its columns into the same ContentValues
	 * on a match, and returns once a poll matches.
	 */
	private ContentValues waitFor(Uri uri, String where) throws InterruptedException {
		ContentValues row = new ContentValues();
		waitUntil(() -> {
			Cursor c = resolver.query(uri, null, where, null, null);
			boolean found = c.moveToFirst();
			if (found) DatabaseUtils.cursorRowToContentValues(c, row);
			c.close();
			return found;
		});
		return row;
	}

	/**
	 * Collects the count extra of each matching broadcast in send order, with -1 where it is
	 * absent.
	 */
	private List<Integer> counts() {
		List<Integer> counts = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("com.youtubedownload.download")) counts.add(i.getIntExtra("count", -1));
		return counts;
	}

	@Test
	public void queuedDownloadIsFetchedCountedAndNotified() throws Exception {
		// The ':' in the title becomes '_' in the saved name, and ".mp4" is appended.
		Uri uri = queue("/video", "My: video");
		ContentValues row = waitFor(uri, "status = 200");
		File file = new File(row.getAsString("_data"));
		assertEquals(new File(new DownloadFolders(app).getVideoDir(), "My_ video.mp4"), file);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(body.length, (int) row.getAsInteger("current_bytes"));
		assertEquals(body.length, (int) row.getAsInteger("total_bytes"));
		// The count is 1 while the download runs, then 0.
		waitUntil(() -> counts().equals(Arrays.asList(1, 0)));

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
		// The notification id is the row's id.
		int id = Integer.parseInt(uri.getLastPathSegment());
		waitUntil(() -> notifications.getNotification(id) != null);
		Notification notification = notifications.getNotification(id);
		assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED", click.getAction());
		assertEquals(uri, click.getData());
		assertEquals(OpenDownloadReceiver.class.getName(), click.getComponent().getClassName());
		// DownloadPage.hideNotification
		ContentValues hidden = new ContentValues();
		hidden.put("visibility", 0);
		resolver.update(uri, hidden, null, null);
		// Setting visibility to 0 makes the service cancel the notification.
		waitUntil(() -> notifications.getNotification(id) == null);
	}

	@Test
	public void errorRetryCancelAndUnwritableFile() throws Exception {
		// This overload also carries a cookie and a user agent, which the server records.
		Uri late = DownloadContract.addDownload(resolver, "http://127.0.0.1:" + server.getAddress().getPort() + "/late",
				"late", "c=1", "Agent/1", app.getPackageName(), null, "video/mp4", null, null, 0, null);
		waitFor(late, "status = 404 AND _data IS NULL");
		assertEquals("c=1 Agent/1", headers);
		available = true;
		// After the reset, the row is fetched again and now succeeds.
		DownloadContract.resetDownload(resolver, Long.parseLong(late.getLastPathSegment()));
		waitFor(late, "status = 200");

		Uri slow = queue("/slow", "slow");
		// Waits for the first part
		waitFor(slow, "status = 192 AND current_bytes > 0");
		File partial = new File(new DownloadFolders(app).getVideoDir(), "slow.mp4");
		assertTrue(partial.exists());
		// Deleting the row cancels it mid-transfer; counting down release lets the stalled
		// response go on, and the partial file must then disappear.
		resolver.delete(slow, null, null); // cancel
		release.countDown();
		waitUntil(() -> !partial.exists());

		// A download folder that can't be made leaves the file unwritable.
		File blocked = new File(StorageUtils.getStorageDirectory(), "blocked");
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_download_folder_edit", "blocked").commit();
		waitFor(queue("/video", "x"), "status = 492 AND _data IS NULL");
	}
}
