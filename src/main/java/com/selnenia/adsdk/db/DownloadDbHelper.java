/*
 * Creates the SDK's download database with four tables: active downloads, finished downloads, a
 * per-app download log and per-thread lengths by URL. Raising the version passed to the superclass
 * makes onUpgrade drop all four tables and recreate them empty.
 */
package com.selnenia.adsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper  extends SQLiteOpenHelper{
	
	public DownloadDbHelper( Context context)
	{
		// Schema version 1000; a higher version triggers onUpgrade, while SQLiteOpenHelper rejects
		// a lower one by default.
		super(context, "adsdkfiledownload.db", null,1000);
	}
	/**
	 * downloading and downloaded have identical columns, so a row can move between them unchanged;
	 * user_pause and the size and speed columns are NOT NULL, so inserts must supply them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//下载中信息表
				db.execSQL("CREATE TABLE "+"downloading"+" (_id INTEGER PRIMARY KEY,"+"filename"+" TEXT,"+"fileurl"+" TEXT,"+"filestate"+" INTEGER NOT NULL,"
		                +"filetotalsize"+" INTEGER NOT NULL,"
		                +"filedownloadsize"+" INTEGER NOT NULL,"
		                +"filedownloadspeed"+" INTEGER NOT NULL,"
		                +"filetype"+" TEXT,"+"fileid"+" INTEGER,"+"icon_url"+" TEXT,"+"file_package_name"+" TEXT,"+"file_app_id"+" TEXT,"+"file_signature"+" TEXT," + "user_pause INTEGER NOT NULL" +")");
		
		//下载完成信息表:
				db.execSQL("CREATE TABLE "+"downloaded"+" (_id INTEGER PRIMARY KEY,"+"filename"+" TEXT,"+"fileurl"+" TEXT,"+"filestate"+" INTEGER NOT NULL,"
		                +"filetotalsize"+" INTEGER NOT NULL,"
		                +"filedownloadsize"+" INTEGER NOT NULL,"
		                +"filedownloadspeed"+" INTEGER NOT NULL,"
		                +"filetype"+" TEXT,"+"fileid"+" INTEGER,"+"icon_url"+" TEXT," +"file_package_name"+" TEXT,"+"file_app_id"+" TEXT,"+"file_signature"+" TEXT," + "user_pause INTEGER NOT NULL" +")");
		
		//下载记录表
			db.execSQL("CREATE TABLE "+"downloadlog"+" (_id INTEGER PRIMARY KEY,"+"appid"+" TEXT,"+"app_package_name"+" TEXT,"+"app_download_state"+" INTEGER NOT NULL," + "app_download_url" + " TEXT" +")");
			
		//下载线程状态表
			db.execSQL("CREATE TABLE "+"downloadthreadstate"+" (_id INTEGER PRIMARY KEY,"+"app_download_url"+" TEXT,"+"app_thread_id"+" INTEGER,"+"app_thread_downlength"+" INTEGER" +")");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
		// Upgrading discards every stored row rather than migrating it.
		if(newVersion>oldVersion){
			db.execSQL("drop table if exists downloading");
			db.execSQL("drop table if exists downloaded");
			db.execSQL("drop table if exists downloadlog");
			db.execSQL("drop table if exists downloadthreadstate");
			onCreate(db);
		}
	}
}
