/*
 * Robolectric tests of the download list screen, run against the download provider. Helpers insert
 * rows through DownloadContract.addDownload and then overwrite their status, file path and
 * lastmod. They build the activity and idle the main looper so queued work runs before any check.
 * Assertions read the expandable list adapter's views, a fresh options menu, the latest dialog and
 * the provider's rows. Broadcasts the screen sends are routed by hand: deliver confirms that the
 * manifest resolves each one to the expected receiver, then calls that receiver directly.
 */
package com.as.ytb.downloader.providers;

import static com.as.ytb.downloader.providers.DownloadServiceTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.receiver.SaveToMPThreeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * Read once per test instance, so every lastmod in a test is measured from the same instant.
	 */
	private final long now = System.currentTimeMillis();
	private DownloadPage page;
	private ExpandableListView list;

	/**
	 * Inserts through the app's own insert call, then sets status, _data and lastmod with a second
	 * update, so each test can put a row in any state and date group.
	 */
	private Uri add(String title, int status, String data, long lastmod) {
		Uri uri = DownloadContract.addDownload(resolver, null, title, app.getPackageName(),
				OpenDownloadReceiver.class.getCanonicalName(), "video/mp4", title, null, null);
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("_data", data);
		values.put("lastmod", lastmod);
		resolver.update(uri, values, null, null);
		return uri;
	}

	/**
	 * Writes the name's own bytes into a file in the app's video folder, so a later copy can be
	 * compared byte for byte and a deletion can be seen on disk.
	 */
	private File video(String name) throws Exception {
		File file = new File(new DownloadFolders(app).getVideoDir(), name);
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	/**
	 * setup() takes the activity through create, start and resume, and the idle that follows lets
	 * posted main-thread work finish before the test reads the list.
	 */
	private void open(Intent intent) {
		page = Robolectric.buildActivity(DownloadPage.class, intent).setup().get();
		list = page.getExpandableListView();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns "gone" when the row no longer exists, and String.valueOf turns a null value into
	 * "null", so both states compare as plain strings.
	 */
	private String column(Uri uri, String name) {
		Cursor c = resolver.query(uri, new String[] { name }, null, null, null);
		String value = c.moveToFirst() ? String.valueOf(c.getString(0)) : "gone";
		c.close();
		return value;
	}

	/**
	 * Renders each child of the group and joins its title and status text, e.g. "done Download
	 * complete", so one list comparison checks a whole group's order and labels.
	 */
	private List<String> rows(int group) {
		List<String> rows = new ArrayList<>();
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
			View view = list.getExpandableListAdapter().getChildView(group, c, false, null, list);
			rows.add(((TextView) view.findViewById(R.id.download_title)).getText() + " "
					+ ((TextView) view.findViewById(R.id.download_status)).getText());
		}
		return rows;
	}

	/**
	 * Builds a new menu and runs both the create and prepare callbacks, as the framework would, to
	 * read whether cancel-all and clear-list are enabled right now.
	 */
	private void assertMenu(boolean cancelAll, boolean clearList) {
		Menu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		assertEquals(cancelAll, menu.findItem(R.id.download_menu_cancel_all).isEnabled());
		assertEquals(clearList, menu.findItem(R.id.download_menu_clear_all).isEnabled());
	}

	/**
	 * Clicks a view in whichever dialog was shown last, then idles so the click's effects land.
	 */
	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/**
	 * Returns {group, child} for the row whose adapter child id equals the row id, and fails the
	 * test if the row is not listed.
	 */
	private int[] find(Uri row) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getChildId(g, c) == ContentUris.parseId(row)) return new int[] { g, c };
		throw new AssertionError(row);
	}

	private View view(int[] position) {
		return list.getExpandableListAdapter().getChildView(position[0], position[1], false, null, list);
	}

	/**
	 * Calls the list's long-click listener directly with the row's rendered view; the listener
	 * must return true, meaning it handled the press.
	 */
	private void longPress(Uri row) {
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, view(find(row)), 0, 0));
		idle();
	}

	/**
	 * Goes through the activity's child-click callback with the row's real group, child and id.
	 */
	private void clickRow(Uri row) {
		int[] position = find(row);
		page.onChildClick(list, view(position), position[0], position[1], ContentUris.parseId(row));
		idle();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The screen's last broadcast of this action, checked to reach the receiver through the manifest and handed to it. */
	private Intent deliver(String action, BroadcastReceiver receiver) {
		// Only the last matching broadcast is kept, so earlier sends of the same action are
		// ignored.
		Intent sent = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction())) sent = intent;
		// The lookup copy carries the MIME type the provider reports for the row, because intent
		// resolution can match receivers on type; the receiver itself gets the original intent.
		Intent typed = new Intent(action).setDataAndType(sent.getData(), resolver.getType(sent.getData()));
		assertEquals(receiver.getClass().getName(),
				app.getPackageManager().queryBroadcastReceivers(typed.setPackage(sent.getPackage()), 0).get(0).activityInfo.name);
		receiver.onReceive(app, sent);
		return sent;
	}

	@Test
	public void listEditModeCancelAllClearListAndMenu() throws Exception {
		// Two days back is far enough that rows stamped with it land in the second group.
		long before = now - 2 * 86400000L;
		File file = video("done.mp4");
		Uri done = add("done", 200, file.getPath(), now);
		// The same path with a suffix names a file that does not exist; opening the page removes
		// this finished row, as the check on its _id shows.
		Uri gone = add("gone", 200, file.getPath() + "-missing", now);
		Uri failed = add("failed", 404, null, before);
		Uri running = add("running", 192, null, now - 1);
		Uri pending = add("pending", 190, null, before - 1);
		open(null);
		assertEquals("gone", column(gone, "_id"));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Group 0 holds the rows stamped now and now-1, and group 1 the ones from two days back,
		// each newest first; status 200 reads as complete, 192 and 190 both as downloading, 404 as
		// failed.
		assertEquals(Arrays.asList("done Download complete", "running Downloading"), rows(0));
		assertEquals(Arrays.asList("failed Download failed", "pending Downloading"), rows(1));
		assertMenu(true, true);

		View remove = page.findViewById(R.id.iv_remove);
		View bottomMenu = page.findViewById(R.id.LinearLayoutBottonMenu);
		// The remove icon toggles the bottom menu: the first click shows it and the second hides
		// it.
		remove.performClick();
		assertEquals(View.VISIBLE, bottomMenu.getVisibility());
		remove.performClick();
		assertEquals(View.GONE, bottomMenu.getVisibility());

		// Clear list, once confirmed, deletes the finished rows (done, failed) but keeps the file
		// on disk, leaves the active rows at 192 and 190, and closes the bottom menu.
		remove.performClick();
		page.findViewById(R.id.rl_clear_list).performClick();
		click(R.id.btn_delete);
		assertEquals(View.GONE, bottomMenu.getVisibility());
		assertEquals("gone gone 192 190", column(done, "_id") + " " + column(failed, "_id") + " "
				+ column(running, "status") + " " + column(pending, "status"));
		assertTrue(file.exists());
		// With only active rows left, cancel-all stays enabled and clear-list is disabled.
		assertMenu(true, false);

		remove.performClick();
		// Cancel all, once confirmed, removes both active rows, leaving no groups and both menu
		// items disabled.
		page.findViewById(R.id.rl_cancel_all_download).performClick();
		click(R.id.btn_delete);
		assertEquals("gone gone", column(running, "_id") + " " + column(pending, "_id"));
		assertMenu(false, false);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());

		// The idle lets the page pick up the added row before the click.
		Uri single = add("single", 190, null, now);
		idle();
		// With a single pending row, this click removes it with no confirming dialog click.
		page.findViewById(R.id.rl_cancel_all_download).performClick();
		assertEquals("gone", column(single, "_id"));
	}

	@Test
	public void rowDialogs() throws Exception {
		File file = video("song.mp4");
		Uri done = add("song", 200, file.getPath(), now);
		// Statuses 404, 492 and 500 give three failed rows, used below for the not-found,
		// file-error and generic cases.
		Uri notFound = add("nf", 404, null, now);
		Uri unwritable = add("uw", 492, null, now);
		Uri other = add("other", 500, null, now);
		open(null);
		// A long press on a group header is not handled, so the listener returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list,
				list.getExpandableListAdapter().getGroupView(0, true, null, list), 0, 0));

		longPress(done);
		// Open broadcasts the notification-click action; OpenDownloadReceiver answers by starting
		// ACTION_VIEW on the file with the row's MIME type and by setting the row's visibility to
		// 0.
		click(R.id.btn_open);
		Intent clicked = deliver("com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED", new OpenDownloadReceiver());
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(file) + " video/mp4", viewer.getData() + " " + viewer.getType());
		assertEquals("0", column(done, "visibility"));
		// With checkActivities(true), Robolectric throws when no activity resolves the intent, so
		// the same click now ends in the no-application toast; the check is switched off again
		// afterwards.
		shadowOf(app).checkActivities(true);
		new OpenDownloadReceiver().onReceive(app, clicked);
		assertEquals(app.getString(R.string.download_no_application), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		// The first save writes the MP3 copy and shows the success toast, and the second finds the
		// copy already there and shows the file-exists toast; waitUntil idles between polls
		// because the toast comes from work the receiver started.
		for (int toast : new int[] { R.string.warning_save_success, R.string.warning_file_exist }) {
			longPress(done);
			click(R.id.btn_savetomp3);
			deliver("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE", new SaveToMPThreeReceiver());
			waitUntil(() -> {
				idle();
				return app.getString(toast).equals(ShadowToast.getTextOfLatestToast());
			});
		}
		// The copy is named after the video file with ".mp3" appended and holds its bytes
		// unchanged.
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(new DownloadFolders(app).getMp3Dir(), "song.mp4.mp3").toPath()));

		longPress(done);
		// The first delete click opens a confirmation and the second confirms it, which broadcasts
		// ACTION_DELETE for the row; the receiver then removes both the file and the row.
		click(R.id.btn_delete);
		// No row is active at this point, so only clear-list is enabled.
		assertMenu(false, true); // moves the shared cursor before the delete is confirmed
		click(R.id.btn_delete);
		assertEquals(done, deliver(Intent.ACTION_DELETE, new OpenDownloadReceiver()).getData());
		assertFalse(file.exists());
		assertEquals("gone", column(done, "_id"));

		// A failed row: click and notification click show the failure dialog; its long press offers retry and clear.
		clickRow(notFound);
		// A not-found failure shows its own message in the summary view.
		assertEquals(app.getString(R.string.download_error_not_found), dialogText(R.id.summary));
		click(R.id.btn_yes);
		// Delivered directly, a notification click on a failed row starts an activity whose data
		// is that row, and reopening the page with that intent shows the generic failure dialog.
		new OpenDownloadReceiver().onReceive(app, new Intent("com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED", notFound));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(notFound, started.getData());
		open(started);
		assertEquals(app.getString(R.string.download_failed_generic_dlg_title), dialogText(R.id.title));
		longPress(notFound);
		// Retry puts the row back to 190, the status listed as downloading earlier.
		click(R.id.btn_retry);
		assertEquals("190", column(notFound, "status"));
		longPress(other);
		// Clear-from-list deletes the row outright.
		click(R.id.btn_clearfromlist);
		assertEquals("gone", column(other, "_id"));

		// Status 492 gets the file-error dialog, whose yes button also restarts the row at 190.
		clickRow(unwritable);
		assertEquals(app.getString(R.string.download_file_error_dlg_title), dialogText(R.id.title));
		click(R.id.btn_yes);
		assertEquals("190", column(unwritable, "status"));
	}

	@Test
	public void withoutAProviderCursorTheMenuAndReceiversDoNothing() throws Exception {
		Uri done = add("song", 200, video("song.mp4").getPath(), now);
		// With the authority unregistered, queries for it return no cursor, and prepare returns
		// false, so no menu is shown.
		ShadowContentResolver.registerProviderInternal(DownloadContract.contentUri.getAuthority(), null);
		open(null);
		Menu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		assertFalse(page.onPrepareOptionsMenu(menu));

		List<Throwable> errors = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from threads the receivers start are collected here; only threads
		// missing from the earlier snapshot are joined, each for up to five seconds, before the
		// old handler comes back and the list must be empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new SaveToMPThreeReceiver().onReceive(app, new Intent("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE", done));
		new OpenDownloadReceiver().onReceive(app, new Intent(Intent.ACTION_DELETE, done));
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread)) thread.join(5000);
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertEquals("[]", errors.toString());
	}
}
