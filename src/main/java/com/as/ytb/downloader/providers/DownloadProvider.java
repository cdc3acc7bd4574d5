/*
 * A content provider over one SQLite table of download rows. Every query, update and delete first
 * goes through Where, which accepts only the two matched URI forms and narrows a single-row URI to
 * its _id; anything else throws IllegalArgumentException. Writes notify the content resolver so
 * registered cursors and observers learn of the change, and insert fills in the starting state of
 * a new row.
 */
package com.as.ytb.downloader.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://com.as.ytb.downloader/download (all rows) and download/# (one row) over the
 * "downloads" table that DownloadContract, DownloadPage and DownloadService use.
 */
public class DownloadProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private DatabaseHelper dbHelper;

	static {
		URI_MATCHER.addURI("com.as.ytb.downloader", "download", 1);
		URI_MATCHER.addURI("com.as.ytb.downloader", "download/#", 2);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 1 of downloads.db; the table is built on first open, not when the provider
			// starts.
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// total_bytes starts at -1 for an unknown size, which DownloadListAdapter draws as 0
			// percent.
			db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
					+ " cookiedata TEXT, useragent TEXT, notificationpackage TEXT,"
					+ " notificationclass TEXT, visibility INTEGER, vid TEXT, mimetype TEXT,"
					+ " hint TEXT, description TEXT, title TEXT, total_bytes INTEGER DEFAULT -1,"
					+ " current_bytes INTEGER DEFAULT 0, status INTEGER, control INTEGER DEFAULT 0,"
					+ " lastmod INTEGER, _data TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database opens lazily on the first getReadableDatabase or
		// getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/download";
		case 2:
			return "vnd.android.cursor.item/download";
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where where = new Where(uri, selection, selectionArgs);
		Cursor cursor = dbHelper.getReadableDatabase().query("downloads", projection,
				where.selection, where.args, null, null, sortOrder);
		// Registers the cursor for change notifications on this URI, so notifyChange from the
		// write methods reaches it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works on a copy so the caller's values stay as passed; status 190, zero current bytes
		// and the current time replace whatever the caller gave for these columns.
		ContentValues row = new ContentValues(values);
		row.put("status", 190);
		row.put("current_bytes", 0);
		row.put("lastmod", System.currentTimeMillis());
		long id = dbHelper.getWritableDatabase().insert("downloads", null, row);
		if (id < 0) {
			// SQLiteDatabase.insert returns -1 on failure, reported here as a null URI.
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(DownloadContract.contentUri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().update("downloads", values, where.selection,
				where.args);
		// Notifies even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().delete("downloads", where.selection, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The caller's selection, narrowed to the row's _id for a download/# URI. */
	private static class Where {
		String selection;
		String[] args;

		Where(Uri uri, String selection, String[] selectionArgs) {
			switch (URI_MATCHER.match(uri)) {
			case 1:
				this.selection = selection;
				args = selectionArgs;
				break;
			case 2:
				// The caller's selection is parenthesized so an OR inside it can't escape the _id
				// test: download/7 with "status = ?" and ["200"] becomes "_id = ? AND (status =
				// ?)" with ["7", "200"].
				this.selection = selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
				int extra = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[extra + 1];
				args[0] = uri.getLastPathSegment();
				if (extra > 0) {
					System.arraycopy(selectionArgs, 0, args, 1, extra);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}
}
