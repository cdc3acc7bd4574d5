/*
 * Routes SQL calls to one of the four download tables by name: tableId turns the name into 1 to 4,
 * and each method switches on that number to pick the table, then runs the query, insert, update
 * or delete through the helper's writable database. An unrecognized name maps to -1 and matches no
 * case.
 */
package com.selnenia.adsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

  public class DownloadTableStore {

	/**
	 * One instance per process, built from the first context; DatabaseManager reaches the tables
	 * through it.
	 */
	static DownloadTableStore  instance;
	
	public static DownloadTableStore getInstance(Context context){
		if(instance==null){
			instance=new DownloadTableStore(context);
		}
		return instance;
	}
	
	private DownloadDbHelper dbHelper;
	public DownloadTableStore(Context context) {
		dbHelper = new DownloadDbHelper(context);
	}
		    
	 /**
	  * No grouping or having is applied; the caller owns the returned cursor and must close it.
	  */
	 public Cursor query(String table, String[] projection,
	            String selection, String[] selectionArgs, String sortOrder) {

	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        Cursor c = null;
	        int match = tableId(table);
	        switch (match) {
	        case 1:{
	        	qb.setTables("downloading");
	        	break;
	        }
	        case 2:
	        	qb.setTables("downloaded");
	        	break;
	        case 3:
	        	qb.setTables("downloadlog");
	        	break;
	        case 4:
	        	qb.setTables("downloadthreadstate");
	        	break;
	        }
	        // The writable database serves reads too; SQLiteOpenHelper opens it once and returns
	        // the same object afterwards.
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	        return c;
	    }

	 /**
	  * For an unknown table name nothing is inserted and no error is raised; the new row id is not
	  * returned.
	  */
	 public void insert(String table,ContentValues values) {
	        int match =tableId(table);
	        switch (match) {
	        case 1:
	        	dbHelper.getWritableDatabase().insert("downloading", null, values);
	        	break;
	        case 2:
	        	dbHelper.getWritableDatabase().insert("downloaded", null, values);
	        	break;
	        case 3:
	        	dbHelper.getWritableDatabase().insert("downloadlog", null, values);
	        	break;
	        case 4:
	        	dbHelper.getWritableDatabase().insert("downloadthreadstate", null, values);
	        	break;
	        }
	    }

	    /**
	     * Returns the affected row count, or -1 for an unknown table name, which callers can tell
	     * apart from zero matches.
	     */
	    public int update(String table,ContentValues values, String where, String[] whereArgs) {
	        int count = -1;
	        int match =tableId(table);
	        switch (match) {
	        case 1:{
	        	count =dbHelper.getWritableDatabase().update("downloading", values, where, whereArgs);
	        	break;
	        }
	        case 2:
	        	count =dbHelper.getWritableDatabase().update("downloaded", values, where, whereArgs);
	        	break;
	        case 3:
	        	count =dbHelper.getWritableDatabase().update("downloadlog", values, where, whereArgs);
	        	break;
	        case 4:
	        	count =dbHelper.getWritableDatabase().update("downloadthreadstate", values, where, whereArgs);
	        	break;
	        }
	        return count;
	    }

	    /**
	     * Returns the number of deleted rows; an unknown table name gives 0, the same as no
	     * matching rows.
	     */
	    public int delete(String table,String where, String[] whereArgs) {
	        int count = 0;
	        int match =tableId(table);
	        switch (match) {
	        case 1:
	        	count =dbHelper.getWritableDatabase().delete("downloading", where, whereArgs);
	        	break;
	        case 2:
	        	count =dbHelper.getWritableDatabase().delete("downloaded", where, whereArgs);
	        	break;
	        case 3:
	        	count =dbHelper.getWritableDatabase().delete("downloadlog", where, whereArgs);
	        	break;
	        case 4:
	        	count =dbHelper.getWritableDatabase().delete("downloadthreadstate", where, whereArgs);
	        	break;
	        }
	        return count;
	    }

	   
	

	/**
	 * Exact, case-sensitive match: "downloaded" gives 2, "Downloaded" gives -1; key must not be
	 * null.
	 */
	private int tableId(String key) {
		return key.equals("downloading") ? 1
				: key.equals("downloaded") ? 2 : key.equals("downloadlog") ? 3
						: key.equals("downloadthreadstate") ? 4 : -1;
	}

}
