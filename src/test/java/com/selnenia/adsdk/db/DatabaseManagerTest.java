/*
 * Drives the database manager's insert, update, query and delete calls on its four tables, then
 * checks the update broadcasts those calls send.
 */
package com.selnenia.adsdk.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.selnenia.adsdk.download.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void writesTheFourTablesAndBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager db = DatabaseManager.getInstance(app);
		DownloadInfo info = new DownloadInfo();
		info.packageName = "com.app";
		// Each entry is a table name, then its text column used as the row key, then numeric
		// columns that are all set to 5.
		String[][] tables = { { "downloading", "filename", "filestate", "filetotalsize", "filedownloadsize", "filedownloadspeed", "user_pause" },
				{ "downloaded", "filename", "filestate", "filetotalsize", "filedownloadsize", "filedownloadspeed", "user_pause" },
				{ "downloadlog", "app_package_name", "app_download_state" },
				{ "downloadthreadstate", "app_download_url", "app_thread_id" } };
		for (String[] t : tables) {
			ContentValues values = new ContentValues();
			for (int i = 2; i < t.length; i++) {
				values.put(t[i], 5);
			}
			values.put(t[1], "x");
			db.insertAndNotify(t[0], values, info);
			values.put(t[1], "y");
			db.insertAndNotify(t[0], values, null);
			values.clear();
			values.put(t[1], "z");
			// Renames x to z, so the plain update on x that follows matches nothing and returns 0.
			assertEquals(1, db.updateAndNotify(t[0], values, t[1] + "=?", new String[] { "x" }, info));
			assertEquals(0, db.update(t[0], values, t[1] + "=?", new String[] { "x" }));
			// Ordering by the key column gives y before z.
			Cursor c = db.query(t[0], new String[] { t[1], t[2] }, null, null, t[1]);
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("y", c.getString(0));
			assertEquals(5, c.getInt(1));
			c.moveToNext();
			assertEquals("z", c.getString(0));
			c.close();
			assertEquals(1, db.deleteAndNotify(t[0], t[1] + "=?", new String[] { "y" }, info));
			// A null where deletes the remaining row, z.
			assertEquals(1, db.deleteAndNotify(t[0], null, null, null));
		}
		// An unknown table makes update return -1 and delete return 0.
		assertEquals(-1, db.update("unknown", new ContentValues(), null, null));
		assertEquals(0, db.deleteAndNotify("unknown", null, null, null));

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Four broadcasts per table plus one more: 4 × 4 + 1 = 17.
		assertEquals(4 * 4 + 1, sent.size());
		for (int i = 0; i < sent.size(); i++) {
			assertEquals("com.nineapps.android.db.update", sent.get(i).getAction());
			// per table: insert, updateAndNotify, update (no package), delete
			assertEquals(i % 4 == 2 || i == 16 ? null : "com.app", sent.get(i).getStringExtra("packageName"));
		}
	}
}
