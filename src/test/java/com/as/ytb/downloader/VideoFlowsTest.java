/*
 * Runs the video flows end to end against a local YoutubeStandIn that serves ID's MP4 and PNG from
 * a temporary folder under key "k3y": IntentChoiceActivity routing, StreamActivity queueing a
 * download, AddToFavoriteActivity, ViewActivity starting a player, ThumbnailSaver and YoutubeApi's
 * input checks. Before each test the server starts and its URL and key go into the default
 * preferences the app reads; after each test it stops. Activities that work in the background are
 * polled until they finish, and results are read from toasts, HistoryTable, DownloadContract and
 * thumbnail files.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.as.ytb.downloader.a.HistoryTable;
import com.as.ytb.downloader.a.ThumbnailSaver;
import com.as.ytb.downloader.providers.DownloadContract;
import com.as.ytb.downloader.util.Base64;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import youtube.YoutubeStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowsTest {
	/**
	 * Both IDs are 11 characters long, but UNKNOWN has no files in the media folder, so every
	 * lookup of it fails.
	 */
	static final String ID = "abcDEF123_-", UNKNOWN = "zzzzzzzzzzz";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	YoutubeStandIn server;
	String base;

	@Before
	public void setUp() throws Exception {
		File media = tmp.newFolder();
		Files.write(new File(media, ID + ".mp4").toPath(), "video bytes".getBytes());
		// A 2x2 PNG that serves as ID's thumbnail.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(media, ID + ".png"));
		server = new YoutubeStandIn(media, "k3y");
		base = server.start();
		setting("youtube_api_url", base);
		setting("youtube_api_key", "k3y");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	<T extends Activity> T run(Class<T> c, String extra, String value) throws Exception {
		// Builds the activity with one string extra, then drains the main looper every 5 ms until
		// the activity finishes. The assertion fails the test after 10 seconds rather than letting
		// it hang.
		T a = Robolectric.buildActivity(c, new Intent(app, c).putExtra(extra, value)).setup().get();
		for (long end = System.currentTimeMillis() + 10000; !a.isFinishing(); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	/**
	 * An Integer is a string resource ID resolved through the app, and anything else is compared
	 * as it is with the latest toast text.
	 */
	void assertToast(Object expected) {
		assertEquals(expected instanceof Integer ? app.getString((Integer) expected) : expected,
				ShadowToast.getTextOfLatestToast());
	}

	File thumbnail(String label) {
		return new File(new DownloadFolders(app).getThumbnailDir(), label);
	}

	IntentChoiceActivity choice() {
		return Robolectric.buildActivity(IntentChoiceActivity.class, new Intent(app, IntentChoiceActivity.class)
				.setData(Uri.parse("vnd.youtube:" + ID))).setup().get();
	}

	/**
	 * Also checks that the whole vnd.youtube URI, not just the ID, is forwarded as "video_url".
	 */
	void assertStarts(Class<?> c, int button) {
		IntentChoiceActivity a = choice();
		a.findViewById(button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		assertEquals("vnd.youtube:" + ID, next.getStringExtra("video_url"));
	}

	@Test
	public void choicePlaysDownloadsAndTogglesFavorite() {
		Main.enabled = true;
		assertStarts(ViewActivity.class, R.id.btn_play);
		assertStarts(StreamActivity.class, R.id.btn_download);
		assertEquals(app.getString(R.string.listitem_addtofavorite),
				((Button) choice().findViewById(R.id.btn_add_favorite)).getText().toString());
		assertStarts(AddToFavoriteActivity.class, R.id.btn_add_favorite);

		// Once the video is recorded as a favourite, the same button removes the mark in place,
		// starts nothing and finishes the activity.
		HistoryTable.recordEntry(app.getContentResolver(), ID, "u", "t", null, null, null, null, null, null, 1);
		IntentChoiceActivity a = choice();
		Button favorite = (Button) a.findViewById(R.id.btn_add_favorite);
		assertEquals(app.getString(R.string.listitem_removefromfavorite), favorite.getText().toString());
		favorite.performClick();
		assertFalse(HistoryTable.isFavorite(app.getContentResolver(), ID));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void streamQueuesNewVideoOnce() throws Exception {
		// A youtu.be URL for a new video yields a toast, a download row, a history row and a
		// thumbnail. Asking again by key warns that the video already exists, and UNKNOWN toasts
		// an error and queues nothing.
		run(StreamActivity.class, "video_url", "http://youtu.be/" + ID);
		assertToast(R.string.tips_downloading);
		assertTrue(DownloadContract.containsVid(app.getContentResolver(), ID));
		assertTrue(HistoryTable.exists(app.getContentResolver(), ID));
		assertTrue(thumbnail(ID).length() > 0);

		run(StreamActivity.class, "video_key", ID);
		assertToast(R.string.warning_video_is_already_esit);
		run(StreamActivity.class, "video_key", UNKNOWN);
		assertToast(R.string.warning_can_not_get_video);
		assertFalse(DownloadContract.containsVid(app.getContentResolver(), UNKNOWN));
	}

	@Test
	public void addToFavoriteRecordsVideoOrToastsFailure() throws Exception {
		// A wrong key and an unknown ID both give the same literal toast and record no history
		// row.
		setting("youtube_api_key", "wrong");
		run(AddToFavoriteActivity.class, "video_key", ID);
		assertToast("Can't get this video from youtube.");
		setting("youtube_api_key", "k3y");
		run(AddToFavoriteActivity.class, "video_key", UNKNOWN);
		assertToast("Can't get this video from youtube.");
		assertFalse(HistoryTable.exists(app.getContentResolver(), ID));

		run(AddToFavoriteActivity.class, "video_url", "vnd.youtube:" + ID);
		assertToast("add to favorite success");
		assertTrue(HistoryTable.isFavorite(app.getContentResolver(), ID));
		assertTrue(thumbnail(ID).length() > 0);
	}

	@Test
	public void viewStartsPlayerOrToasts() throws Exception {
		// The player intent views the server's media URL for ID with type video/mp4.
		Intent player = shadowOf(run(ViewActivity.class, "video_key", ID)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(base + "/media/" + ID + ".mp4", player.getDataString());
		assertEquals("video/mp4", player.getType());

		// With activity checking on, a start that no activity can handle fails, so ViewActivity
		// shows the no-application toast instead.
		shadowOf(app).checkActivities(true);
		run(ViewActivity.class, "video_key", ID);
		assertToast(R.string.download_no_application);
		run(ViewActivity.class, "video_url", "https://m.youtube.com/watch?v=" + UNKNOWN);
		assertToast(R.string.play_video_error);
	}

	@Test
	public void thumbnailSavedOnceAndOnlyWhenWanted() throws Exception {
		String url = base + "/media/" + ID + ".png";
		// The first save writes the PNG. After the file is overwritten with one byte, a second
		// save leaves it alone, so an existing file is never replaced.
		new ThumbnailSaver(app).saveThumbnail("t1", url);
		assertTrue(thumbnail("t1").length() > 0);
		Files.write(thumbnail("t1").toPath(), "x".getBytes());
		new ThumbnailSaver(app).saveThumbnail("t1", url);
		assertEquals(1, thumbnail("t1").length());
		ThumbnailSaver saver = new ThumbnailSaver(app);
		// A missing image leaves no file, and the same saver still saves the next one. With
		// need_thumbnail false, nothing is written.
		saver.saveThumbnail("t3", base + "/media/" + UNKNOWN + ".png");
		saver.saveThumbnail("t4", url);
		assertFalse(thumbnail("t3").exists());
		assertTrue(thumbnail("t4").length() > 0);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_thumbnail", false).commit();
		new ThumbnailSaver(app).saveThumbnail("t2", url);
		assertFalse(thumbnail("t2").exists());
	}

	@Test
	public void videoIdsAndAnswersTheApiRejects() throws Exception {
		// IDs are found after vnd.youtube:, in a v parameter among others, and in a youtu.be path.
		// A URL with no v parameter, or a plain word, gives null.
		assertEquals(ID, YoutubeApi.extractVideoId("vnd.youtube:" + ID));
		assertEquals(ID, YoutubeApi.extractVideoId("https://www.youtube.com/watch?feature=x&v=" + ID + "&t=9"));
		assertEquals(ID, YoutubeApi.extractVideoId("http://youtu.be/" + ID));
		assertNull(YoutubeApi.extractVideoId("https://www.youtube.com/results?q=v"));
		assertNull(YoutubeApi.extractVideoId("ad_continue"));
		// Input of only whitespace decodes to an empty array.
		assertEquals(0, Base64.decode(" \n").length);

		YoutubeApi api = YoutubeApi.getInstance(app);
		// Null, empty and paths containing ".." segments are all rejected.
		assertNull(api.buildVideoPath(null));
		assertNull(api.buildVideoPath(""));
		assertNull(api.buildVideoPath("abc/../def"));
		String media = base + "/media/" + ID + ".mp4";
		// Fetching the MP4, which is not JSON, yields null.
		assertNull(api.requestJson(api.buildAuthHeader(media), media));
		assertNull(api.parseVideoInfo(null));
		assertNull(api.parseVideoInfo(new JSONObject()));
		// Even an object with id, title and mimeType is rejected, so parsing needs more fields
		// than these.
		assertNull(api.parseVideoInfo(new JSONObject("{\"id\":\"" + ID + "\",\"title\":\"t\",\"mimeType\":\"video/mp4\"}")));
	}
}
