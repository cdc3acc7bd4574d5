/*
 * Serializes access to the download tables: each call takes one static lock and delegates to the
 * DownloadTableStore singleton, and the write methods send an update broadcast so listeners can
 * refresh. The packageName extra is added only when a DownloadInfo is given; plain update always
 * broadcasts without one.
 */
package com.selnenia.adsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.selnenia.adsdk.download.DownloadInfo;

public class DatabaseManager {
	
	Context context;
	DownloadTableStore store;
	/**
	 * Built from the first context passed to getInstance and kept for the process; later contexts
	 * are ignored.
	 */
	static DatabaseManager  instance;
	public static DatabaseManager getInstance(Context context){
		if(instance==null){
			instance=new DatabaseManager(context);
		}
		return instance;
	}
	
	
	
	public DatabaseManager(Context context) {
		this.context = context;
		store=DownloadTableStore.getInstance(context);
	}
	
	public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,String sortOrder){
		synchronized (lock) {
			// The lock covers only creating the cursor; its rows are read after the lock is
			// released.
			return store.query(table, columns, selection, selectionArgs, sortOrder);
		}
	}
	
	public int updateAndNotify(String table,ContentValues values,String where,String[] whereArgs,DownloadInfo mInfo){
		synchronized (lock) {
			int r=store.update(table, values, where, whereArgs);
		if (mInfo!=null) {
			Intent intent = new Intent("com.nineapps.android.db.update");
			intent.putExtra("packageName", mInfo.packageName);
			context.sendBroadcast(intent);
		}
		return r;
		}
	}
	
	public int update(String table,ContentValues values,String where,String[] whereArgs){
		synchronized (lock) {
			int r=store.update(table, values, where, whereArgs);
		Intent intent = new Intent("com.nineapps.android.db.update");
		context.sendBroadcast(intent);
		return r;
		}
	}
	
	/**
	 * The broadcast goes out before the row is inserted, and deleteAndNotify likewise broadcasts
	 * before deleting.
	 */
	public void insertAndNotify(String table,ContentValues values,DownloadInfo mInfo){
		synchronized (lock) {
		if(mInfo!=null){
			Intent intent = new Intent("com.nineapps.android.db.update");
			intent.putExtra("packageName", mInfo.packageName);
			context.sendBroadcast(intent);
		}
		store.insert(table, values);
		}
	}
	
	public int deleteAndNotify(String table,String where,String[] whereArgs,DownloadInfo mInfo){
		synchronized (lock) {
		if(mInfo!=null){
			Intent intent = new Intent("com.nineapps.android.db.update");
			intent.putExtra("packageName", mInfo.packageName);
			context.sendBroadcast(intent);
		}
		return store.delete(table, where, whereArgs);
		}
	}
	
	/**
	 * Static, so every instance shares one monitor.
	 */
	private static final byte[] lock = new byte[0];
}
