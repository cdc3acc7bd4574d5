/*
 * Exposes a single SQLite table, history, through a content provider. A URI matcher maps the
 * collection URI to code 0 and an id-suffixed URI to code 1, and each public operation acts only
 * on code 0. The nested helper creates the table and migrates it between schema versions. The
 * provider builds that helper in onCreate, before any query, insert, update or delete reaches it.
 * Insert and update send change notifications, and query attaches its cursor to the requested URI
 * so observers can hear them.
 */
package com.as.ytb.downloader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class DataProvider extends ContentProvider {
     /**
      * Collection URI; its authority and path match the first matcher rule, so it resolves to code
      * 0.
      */
     public static final Uri CONTENT_URI = Uri
	       .parse("content://com.demo.YoutubeDownloader.dataProvider/history");
   /**
    * URIs that match no rule resolve to NO_MATCH (-1), which every method treats like any other
    * non-zero code.
    */
   private static final UriMatcher URI_MATCHER = new UriMatcher(
	       UriMatcher.NO_MATCH);
    /**
     * Set in onCreate; every data operation reads and writes through it.
     */
    private HistoryDatabaseHelper dbHelper;

   static {
	    URI_MATCHER.addURI("com.demo.YoutubeDownloader.dataProvider",
		    	    "history", 0);
	    // Code 1 matches a numeric row id such as history/7, but no method acts on it: insert,
	    // query and update throw, and delete returns 0.
	    URI_MATCHER.addURI("com.demo.YoutubeDownloader.dataProvider",
		      	    "history/#", 1);
	}

	/**
	 * Owns the schema at version 2; SQLiteOpenHelper calls onCreate for a new database file and
	 * onUpgrade when the stored version is older.
	 */
	private static class HistoryDatabaseHelper extends SQLiteOpenHelper {

	   public HistoryDatabaseHelper(Context context) {
		    	super(context, "history.db", null, 2);
	  }

	  public void onCreate(SQLiteDatabase db) {
		    db
		        .execSQL("CREATE TABLE history ( _id INTEGER PRIMARY KEY,uri TEXT,vid TEXT, cookie_data TEXT,"
			        + "thumbnail TEXT, user_agent TEXT,"
			        + "notifycation_package TEXT, "
			        + "notifycation_class TEXT, visibility INTEGER, "
			       + "mime_type TEXT, file_name_hint TEXT, description TEXT, "
			       + "title TEXT, total_bytes INTEGER, folder_name TEXT, is_in_favorite INTEGER DEFAULT 0, is_in_history INTEGER DEFAULT 1);");
	 }

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    // Version 1 rows are carried over by renaming the table, building the new one, copying
		    // the rows back and then dropping the renamed copy.
		    if (oldVersion == 1) {
			        db.beginTransaction();
			        try {
				          db.execSQL(new StringBuilder()
				              .append("alter table history rename to ")
				              .append("history_temp").toString());
				          db
				              .execSQL("CREATE TABLE history ( _id INTEGER PRIMARY KEY,uri TEXT,vid TEXT, cookie_data TEXT,"
				                  + "thumbnail TEXT, user_agent TEXT,"
				                  + "notifycation_package TEXT, "
				                  + "notifycation_class TEXT, visibility INTEGER, "
				                  + "mime_type TEXT, file_name_hint TEXT, description TEXT, "
				                  + "title TEXT, total_bytes INTEGER, folder_name TEXT, is_in_favorite INTEGER DEFAULT 0, is_in_history INTEGER DEFAULT 1);");
				          // The copy names sixteen target columns and selects every column of the
				          // old table in order, so it succeeds only when the version 1 table has
				          // exactly those columns in that order; is_in_history then takes its
				          // default of 1.
				          db
				              .execSQL(new StringBuilder()
				                  .append("insert into history (_id,uri,vid,cookie_data,thumbnail,user_agent,"
				                      + "notifycation_package, "
				                      + "notifycation_class, visibility,"
				                      + "mime_type,file_name_hint,description, title,total_bytes,folder_name ,is_in_favorite) "
				                      + " select * from ").append("history_temp")
				                  .toString());

				          db.execSQL(new StringBuilder()
				              .append("drop table if exists ")
				              .append("history_temp").toString());
				          db.setTransactionSuccessful();
				          // Marks the migration as done so the drop-and-recreate step below is
				          // skipped; with the helper's version 2, newVersion is 2 and that check
				          // then fails.
				          oldVersion = 2;
			        } catch (Exception e) {
			          // This runs inside the helper's own upgrade transaction, which a failed
			          // inner one would roll back with the recreate below. What the copy did is
			          // kept instead (the old rows stay in history_temp).
			          db.setTransactionSuccessful();
			        } finally {
			          db.endTransaction();
			        }
		    }
		    // For any other version pair, or after a failed version 1 copy, the table is dropped
		    // and recreated empty, so existing rows are lost.
		    if (oldVersion != newVersion) {
			        db.execSQL("DROP TABLE IF EXISTS history");
			        onCreate(db);
		    }
	}
}

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count = 0;
		// Only the collection URI deletes rows; an id URI or an unknown URI returns 0 without
		// touching the table, and no change notification is sent here.
		if (URI_MATCHER.match(uri) == 0) {
			count = db.delete("history", selection, selectionArgs);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The directory MIME type is returned for the collection URI; every other URI gets an
		// empty string.
		if (URI_MATCHER.match(uri) == 0) {
			return "vnd.android.cursor.dir/com.demo.history";
		}
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = this.dbHelper
				.getWritableDatabase();
		// Rows can only be added through the collection URI.
		if (URI_MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = db.insert("history", null,
				values);
		// SQLiteDatabase.insert returns -1 on failure, which is turned here into an SQLException.
		if (rowId <= 0L) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// For example, row id 7 gives .../history/7, which is both the notified URI and the
		// returned URI.
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		// The helper does not open the database here; the file is created or upgraded on the first
		// getWritableDatabase call.
		this.dbHelper = new DataProvider.HistoryDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {
		if (URI_MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's sortOrder is not passed on; the query uses an empty order, with group-by
		// and having set to null.
		Cursor cursor = this.dbHelper.getWritableDatabase().query(
				"history", projection, selection,
				selectionArgs, null, null, "");
		// Ties the cursor to the request URI so that notifications from insert and update reach
		// its observers.
		cursor.setNotificationUri(getContext().getContentResolver(),
				uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = this.dbHelper.getWritableDatabase().update("history",
				values, selection, selectionArgs);
		// Notifies on the request URI even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
