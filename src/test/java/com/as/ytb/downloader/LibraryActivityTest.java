/*
 * Drives LibraryActivity, which lists HistoryTable rows as full history or as favourites depending
 * on its "flag" extra. Rows are seeded through HistoryTable.recordEntry, the activity is built and
 * set up, and rows are rendered straight from the list's adapter. Clicking a row opens a dialog
 * whose buttons start StreamActivity or ViewActivity with the vid as "video_key", toggle the
 * favourite flag, or delete the row. The header remove button asks through a DeleteDialog before
 * clearing the list. In the favourite view, deleting only clears the favourite mark. History
 * deletes are checked against the table after the activity is destroyed, and there a favourite row
 * survives.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.as.ytb.downloader.a.HistoryTable;
import com.as.ytb.downloader.ui.DeleteDialog;
import com.as.ytb.downloader.ui.HistoryDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private ActivityController<LibraryActivity> controller;
	private LibraryActivity library;

	/**
	 * Each seeded row gets title "title <vid>", description "desc <vid>", type video/mp4 and the
	 * given favourite flag; the other fields are null.
	 */
	private void seed(String vid, int favorite) {
		HistoryTable.recordEntry(resolver, vid, "http://h/" + vid, "title " + vid, null, null, "video/mp4",
				null, "desc " + vid, null, favorite);
	}

	/**
	 * Runs the full create-start-resume setup, so the list is filled before any assertion.
	 */
	private void open(String flag) {
		controller = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("flag", flag)).setup();
		library = controller.get();
	}

	private ListView list() {
		return (ListView) library.findViewById(R.id.ListView01);
	}

	/**
	 * Passing no recycled view makes the adapter build a fresh row, so its texts and image can be
	 * inspected without a layout pass.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(library.getWindow().getDecorView(), id);
	}

	/**
	 * The position also serves as the item ID. The click shows a dialog, which is returned.
	 */
	private Dialog click(int position) {
		list().performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Draining the main looper after the click lets posted work, such as refreshing the list or
	 * starting an activity, finish before the next assertion.
	 */
	private void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Consumes the next recorded activity start and checks both its class and the vid passed as
	 * "video_key".
	 */
	private Intent started(Class<?> type, String vid) {
		Intent next = shadowOf(library).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(vid, next.getStringExtra("video_key"));
		return next;
	}

	@Test
	public void historyShowsRowsAndItemActions() throws Exception {
		seed("a", 0);
		seed("b", 1);
		seed("c", 0);
		// Only "a" gets a thumbnail file, named by its vid: a 7x5 PNG. Row 0 therefore shows a
		// decoded bitmap 7 pixels wide, and row 1 falls back to image_unload.
		File thumb = new File(new DownloadFolders(RuntimeEnvironment.getApplication()).getThumbnailDir(), "a");
		FileOutputStream out = new FileOutputStream(thumb);
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		open("history");
		assertEquals(library.getString(R.string.title_history), text(R.id.title));
		// History shows all three rows whatever their favourite flag, in seeding order, so
		// positions 0, 1 and 2 are a, b and c.
		assertEquals(3, list().getCount());
		View first = row(0);
		assertEquals("title a", text(first, R.id.TextViewName));
		assertEquals("desc a", text(first, R.id.TextViewArtist));
		ImageView image = (ImageView) first.findViewById(R.id.ImageViewThumbnail);
		assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image = (ImageView) row(1).findViewById(R.id.ImageViewThumbnail);
		assertEquals(R.drawable.image_unload, shadowOf(image.getDrawable()).getCreatedFromResId());

		press(click(0), R.id.btn_download);
		started(StreamActivity.class, "a");
		press(click(1), R.id.btn_play);
		started(ViewActivity.class, "b");

		// b was seeded as a favourite, so its dialog offers removal, and pressing it clears the
		// flag. The next press makes a a favourite.
		Dialog dialog = click(1);
		assertTrue(dialog instanceof HistoryDialog);
		assertEquals(library.getString(R.string.listitem_removefromfavorite), ((TextView) dialog
				.findViewById(R.id.btn_add_favorite)).getText().toString());
		press(dialog, R.id.btn_add_favorite);
		assertFalse(HistoryTable.isFavorite(resolver, "b"));
		press(click(0), R.id.btn_add_favorite);
		assertTrue(HistoryTable.isFavorite(resolver, "a"));

		// Deleting c leaves 2 rows. Confirming remove-all then empties the list and hides the
		// remove button.
		press(click(2), R.id.btn_delete);
		assertEquals(2, list().getCount());
		library.findViewById(R.id.iv_remove).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.btn_delete);
		assertEquals(0, list().getCount());
		assertEquals(View.GONE, library.findViewById(R.id.iv_remove).getVisibility());

		// After destroy, a is still in the table because it was made a favourite, while b, no
		// longer a favourite, and c are gone.
		controller.pause().stop().destroy();
		assertTrue(HistoryTable.exists(resolver, "a"));
		assertFalse(HistoryTable.exists(resolver, "b"));
		assertFalse(HistoryTable.exists(resolver, "c"));
	}

	@Test
	public void favoritesDeleteAndRemoveAllAfterConfirming() {
		seed("a", 1);
		seed("b", 1);
		seed("c", 0);
		open("favorite");
		assertEquals(library.getString(R.string.title_favorite), text(R.id.title));
		// The favourite view lists only a and b; c, seeded with flag 0, is left out.
		assertEquals(2, list().getCount());
		assertEquals("title b", text(row(1), R.id.TextViewName));
		press(click(1), R.id.btn_play);
		started(ViewActivity.class, "b");
		press(click(1), R.id.btn_download);
		started(StreamActivity.class, "b");

		// Deleting a here clears its favourite flag and drops the list to one row.
		press(click(0), R.id.btn_delete);
		assertEquals(1, list().getCount());
		assertFalse(HistoryTable.isFavorite(resolver, "a"));
		library.findViewById(R.id.iv_remove).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteDialog);
		// Cancelling the confirmation leaves the list unchanged.
		press(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		assertEquals(1, list().getCount());
		library.findViewById(R.id.iv_remove).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.btn_delete);
		assertEquals(0, list().getCount());
		// Clearing favourites keeps all three rows in history.
		assertEquals(3, new HistoryTable().getHistoryEntries(resolver).size());

		open("recent"); // any flag but "favorite" shows history
		// History shows a, b and c again, so position 2 is c and deleting it leaves 2 rows.
		press(click(2), R.id.btn_delete);
		assertEquals(2, list().getCount());
	}
}
