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

/**
 * Serves the single "history" table in history.db. Every method acts only on match code 0 (the
 * collection URI); a "history/#" URI makes insert, query and update throw and makes delete return
 * 0.
 */
public final class DataProvider extends ContentProvider {
     public static final Uri CONTENT_URI = Uri
	       .parse("content://com.demo.YoutubeDownloader.dataProvider/history");
   private static final UriMatcher URI_MATCHER = new UriMatcher(
	       UriMatcher.NO_MATCH);
    private HistoryDatabaseHelper dbHelper;

   static {
	    // Code 0 is the whole table and code 1 is one row by numeric id. The methods below compare
	    // against these numbers directly.
	    URI_MATCHER.addURI("com.demo.YoutubeDownloader.dataProvider",
		    	    "history", 0);
	    URI_MATCHER.addURI("com.demo.YoutubeDownloader.dataProvider",
		      	    "history/#", 1);
	}

	private static class HistoryDatabaseHelper extends SQLiteOpenHelper {

	   public HistoryDatabaseHelper(Context paramContext) {
		    	// Schema version 2. onUpgrade migrates rows only when coming from version 1.
		    	super(paramContext, "history.db", null, 2);
	  }

	  public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		    paramSQLiteDatabase
		        .execSQL("CREATE TABLE history ( _id INTEGER PRIMARY KEY,uri TEXT,vid TEXT, cookie_data TEXT,"
			        + "thumbnail TEXT, user_agent TEXT,"
			        + "notifycation_package TEXT, "
			        + "notifycation_class TEXT, visibility INTEGER, "
			       + "mime_type TEXT, file_name_hint TEXT, description TEXT, "
			       + "title TEXT, total_bytes INTEGER, folder_name TEXT, is_in_favorite INTEGER DEFAULT 0, is_in_history INTEGER DEFAULT 1);");
	 }

	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
		    // The version 1 migration renames the table, recreates it, copies the rows and drops
		    // the old copy. The insert names 16 columns but reads with "select *", so the old
		    // table must have exactly those 16 columns in that order. is_in_history takes its
		    // default of 1.
		    if (paramInt1 == 1) {
			        paramSQLiteDatabase.beginTransaction();
			        try {
				          paramSQLiteDatabase.execSQL(new StringBuilder()
				              .append("alter table history rename to ")
				              .append("history_temp").toString());
				          paramSQLiteDatabase
				              .execSQL("CREATE TABLE history ( _id INTEGER PRIMARY KEY,uri TEXT,vid TEXT, cookie_data TEXT,"
				                  + "thumbnail TEXT, user_agent TEXT,"
				                  + "notifycation_package TEXT, "
				                  + "notifycation_class TEXT, visibility INTEGER, "
				                  + "mime_type TEXT, file_name_hint TEXT, description TEXT, "
				                  + "title TEXT, total_bytes INTEGER, folder_name TEXT, is_in_favorite INTEGER DEFAULT 0, is_in_history INTEGER DEFAULT 1);");
				          paramSQLiteDatabase
				              .execSQL(new StringBuilder()
				                  .append("insert into history (_id,uri,vid,cookie_data,thumbnail,user_agent,"
				                      + "notifycation_package, "
				                      + "notifycation_class, visibility,"
				                      + "mime_type,file_name_hint,description, title,total_bytes,folder_name ,is_in_favorite) "
				                      + " select * from ").append("history_temp")
				                  .toString());

				          paramSQLiteDatabase.execSQL(new StringBuilder()
				              .append("drop table if exists ")
				              .append("history_temp").toString());
				          paramSQLiteDatabase.setTransactionSuccessful();
				          paramInt1 = 2;
			        } catch (Exception localException) {
			          // This runs inside the helper's own upgrade transaction, which a failed
			          // inner one would roll back with the recreate below. What the copy did is
			          // kept instead (the old rows stay in history_temp).
			          paramSQLiteDatabase.setTransactionSuccessful();
			        } finally {
			          paramSQLiteDatabase.endTransaction();
			        }
		    }
		    // For any other version pair, or after a failed version 1 copy, the table is dropped
		    // and recreated empty, so existing rows are lost.
		    if (paramInt1 != paramInt2) {
			        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
			        onCreate(paramSQLiteDatabase);
		    }
	}
}

	@Override
	public int delete(Uri paramUri, String paramString,
			String[] paramArrayOfString) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int i = 0;
		if (URI_MATCHER.match(paramUri) == 0) {
			// A null selection deletes every row. No change notification is sent from here.
			i = db.delete("history", paramString, paramArrayOfString);
		}
		return i;
	}

	@Override
	public String getType(Uri paramUri) {
		// Only the collection URI gets a type; anything else yields an empty string rather than
		// null.
		if (URI_MATCHER.match(paramUri) == 0) {
			return "vnd.android.cursor.dir/com.demo.history";
		}
		return "";
	}

	@Override
	public Uri insert(Uri paramUri, ContentValues paramContentValues) {
		SQLiteDatabase localSQLiteDatabase = this.dbHelper
				.getWritableDatabase();
		if (URI_MATCHER.match(paramUri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + paramUri);
		}
		long l = localSQLiteDatabase.insert("history", null,
				paramContentValues);
		// SQLiteDatabase.insert returns -1 on failure, and generated row ids start at 1.
		if (l <= 0L) {
			throw new SQLException("Failed mTo insert row into " + paramUri);
		}
		Uri localUri = ContentUris.withAppendedId(paramUri, l);
		// Cursors from query() observe descendants of their URI, so this row URI also refreshes
		// them.
		getContext().getContentResolver().notifyChange(localUri, null);
		return localUri;
	}

	@Override
	public boolean onCreate() {
		Context localContext = getContext();
		// Only the helper is built here. The database file is created or upgraded on the first
		// getWritableDatabase call.
		this.dbHelper = new DataProvider.HistoryDatabaseHelper(localContext);
		return false;
	}

	@Override
	public Cursor query(Uri paramUri, String[] paramArrayOfString,
			String paramString1, String[] paramArrayOfString2,
			String paramString2) {
		if (URI_MATCHER.match(paramUri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + paramUri);
		}
		// The caller's sort order is not used. The empty orderBy adds no ORDER BY clause, so rows
		// come back in SQLite's own order.
		Cursor localCursor = this.dbHelper.getWritableDatabase().query(
				"history", paramArrayOfString, paramString1,
				paramArrayOfString2, null, null, "");
		localCursor.setNotificationUri(getContext().getContentResolver(),
				paramUri);
		return localCursor;
	}

	@Override
	public int update(Uri paramUri, ContentValues paramContentValues,
			String paramString, String[] paramArrayOfString) {
		if (URI_MATCHER.match(paramUri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + paramUri);
		}
		int i = this.dbHelper.getWritableDatabase().update("history",
				paramContentValues, paramString, paramArrayOfString);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(paramUri, null);
		return i;
	}
}
