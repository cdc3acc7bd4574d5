/*
 * Exercises the content provider behind HistoryTable.CONTENT_URI through the app's ContentResolver
 * under Robolectric. One test runs insert, query, update and delete, and checks that a fresh row
 * defaults to not favourite and in history. Single-row URIs are refused for update and delete
 * nothing. The other two tests write a version-one "history.db" by hand before the first query, so
 * the provider's upgrade path runs: a table with the full old column set keeps its rows, and a
 * table lacking those columns comes back without them.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.as.ytb.downloader.a.HistoryTable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final Uri uri = HistoryTable.CONTENT_URI;

	/**
	 * Reads the title, is_in_favorite and is_in_history columns in that order, so callers use
	 * indexes 0 to 2. Returns null when no row has the vid, and otherwise a cursor already on the
	 * first match.
	 */
	private Cursor row(String vid) {
		Cursor cursor = resolver.query(uri, new String[] { "title", "is_in_favorite", "is_in_history" }, "vid = ?",
				new String[] { vid }, null);
		return cursor.moveToFirst() ? cursor : null;
	}

	@Test
	public void insertQueryUpdateDeleteOnTheHistoryTable() {
		ContentValues values = new ContentValues();
		values.put("vid", "x");
		values.put("title", "First");
		Uri inserted = resolver.insert(uri, values);
		// The provider returns the table URI with the new row ID appended, so a positive ID shows
		// the row was stored.
		assertTrue(ContentUris.parseId(inserted) > 0);
		Cursor cursor = row("x");
		assertEquals("First", cursor.getString(0));
		// Only vid and title were supplied, so these two values are the provider's defaults: not a
		// favourite, but in history.
		assertEquals(0, cursor.getInt(1));
		assertEquals(1, cursor.getInt(2));

		values.put("title", "Second");
		assertEquals(1, resolver.update(uri, values, "vid = ?", new String[] { "x" }));
		assertEquals("Second", row("x").getString(0));
		// Update through the single-row URI must throw IllegalArgumentException; fail() is reached
		// only if it returns.
		try {
			resolver.update(inserted, values, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Deleting through the single-row URI removes nothing, so the row is still there for the
		// selection-based delete to remove, which counts exactly 1.
		assertEquals(0, resolver.delete(inserted, null, null));
		assertEquals(1, resolver.delete(uri, "vid = ?", new String[] { "x" }));
		assertNull(row("x"));
	}

	/**
	 * Creates the file at the path the provider opens. The parent directories are made first
	 * because openOrCreateDatabase does not create them.
	 */
	private SQLiteDatabase versionOne() {
		File file = app.getDatabasePath("history.db");
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	@Test
	public void versionOneDatabaseIsUpgradedWithItsRows() {
		SQLiteDatabase db = versionOne();
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, uri TEXT, vid TEXT, cookie_data TEXT,"
				+ " thumbnail TEXT, user_agent TEXT, notifycation_package TEXT, notifycation_class TEXT,"
				+ " visibility INTEGER, mime_type TEXT, file_name_hint TEXT, description TEXT, title TEXT,"
				+ " total_bytes INTEGER, folder_name TEXT, is_in_favorite INTEGER)");
		ContentValues values = new ContentValues();
		values.put("vid", "old");
		values.put("title", "Old");
		values.put("is_in_favorite", 1);
		db.insert("history", null, values);
		// Marking the file as version 1 makes the provider see an older schema and run its upgrade
		// on first open.
		db.setVersion(1);
		db.close();

		// This first query opens the database and triggers the upgrade. The copied row keeps its
		// title and favourite flag and gains is_in_history 1.
		Cursor cursor = row("old");
		assertEquals("Old", cursor.getString(0));
		assertEquals(1, cursor.getInt(1));
		assertEquals(1, cursor.getInt(2));
		assertEquals(1, new HistoryTable().getFavoriteEntries(resolver).size());
	}

	@Test
	public void versionOneTableThatCannotBeCopiedIsRecreated() {
		SQLiteDatabase db = versionOne();
		// This table has only three of the old columns, which is the case the upgrade cannot copy.
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, vid TEXT, title TEXT)");
		db.execSQL("INSERT INTO history (vid, title) VALUES ('old', 'Old')");
		db.setVersion(1);
		db.close();

		assertNull(row("old"));
	}
}
