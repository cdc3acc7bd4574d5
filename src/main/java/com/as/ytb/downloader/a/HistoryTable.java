/*
 * Reads and updates video rows behind a content provider URI, keyed by the video id in the "vid"
 * column, each with an is_in_history and an is_in_favorite flag. recordEntry either sets the
 * history flag on an existing row or inserts a new one, and insertEntry puts no is_in_history
 * value itself. The list getters turn flagged rows into VideoInfo objects, and the clear and
 * remove methods reset flags to 0. deleteUnused then deletes rows whose two flags are both 0. No
 * state is kept: every method works through the resolver it is given.
 */
package com.as.ytb.downloader.a;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.as.ytb.downloader.YoutubeApi;

import java.util.ArrayList;
import java.util.List;

public class HistoryTable implements BaseColumns {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.demo.YoutubeDownloader.dataProvider/history");

	public static void recordEntry(ContentResolver resolver, String vid,
			String url, String title, String notifPackage, String notifClass,
			String mimeType, String fileNameHint, String desc,
			String thumbnail, int isFav) {
		// set history flag on
		if (exists(resolver, vid)) {
			// For an existing row the history flag becomes 1, but the favorite flag is only ever
			// raised here, so isFav 0 leaves a current favorite untouched.
			setInHistory(resolver, vid, 1);
			if (1 == isFav) {
				setFavorite(resolver, vid, isFav);
			}
		} else {
			// A new row gets null cookies and user agent, and total bytes 0, so the total_bytes
			// column is left out by the check in insertEntry.
			insertEntry(resolver, vid, url, title, null, null, notifPackage,
					notifClass, mimeType, fileNameHint, desc, thumbnail, 0,
					isFav);
		}
	}

	public static Uri insertEntry(ContentResolver resolver, String label,
			String webUrl, String title, String cookies, String agent,
			String notifPackage, String notifClass, String mimeType,
			String fileNameHint, String desc, String thumbnail,
			int totalBytes, int isFav) {
		ContentValues values = new ContentValues();
		// The label parameter is stored as vid, the key that every other method matches on.
		values.put("vid", label);
		values.put("uri", webUrl);
		values.put("cookie_data", cookies);
		values.put("user_agent", agent);
		values.put("notifycation_package", notifPackage);
		values.put("notifycation_class", notifClass);
		values.put("visibility", "visibility");
		values.put("mime_type", mimeType);
		values.put("thumbnail", thumbnail);
		values.put("is_in_favorite", isFav);
		// A null file name hint or title is left out of the values entirely, while null cookies,
		// agent and description are put as explicit nulls.
		if (fileNameHint != null)
			values.put("file_name_hint", fileNameHint);
		values.put("description", desc);
		if (title != null) {
			values.put("title", title);
		}
		if (totalBytes > 0) {
			values.put("total_bytes", totalBytes);
		}
		return resolver.insert(CONTENT_URI, values);
	}

	public static boolean exists(ContentResolver resolver, String vid) {
		// A null id answers false without querying.
		if (vid == null)
			return false;
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "vid" },
				"vid = ?", new String[] { vid }, null);
		// Any matching row counts, and the cursor is closed on both return paths.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null)
			cursor.close();
		return false;
	}

	public static void setInHistory(ContentResolver resolver, String vid,
			int isHist) {
		if (vid == null)
			return;
		ContentValues values = new ContentValues();
		values.put("is_in_history", isHist);
		resolver.update(CONTENT_URI, values, "vid = ?", new String[] { vid });
	}

	/**
	 * Returns null only for a null resolver; otherwise it returns a list that is empty when no row
	 * has the history flag or the query gives no cursor.
	 */
	public List<YoutubeApi.VideoInfo> getHistoryEntries(ContentResolver resolver) {
		if (resolver == null)
			return null;

		List<YoutubeApi.VideoInfo> result = new ArrayList<YoutubeApi.VideoInfo>();
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "vid",
				"title", "description", "is_in_favorite" },
				"is_in_history='1'", null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				YoutubeApi.VideoInfo info = new YoutubeApi.VideoInfo();
				info.label = cursor.getString(0);
				info.title = cursor.getString(1);
				info.description = cursor.getString(2);
				// itemCount receives the row's is_in_favorite value, 0 or 1.
				info.itemCount = cursor.getInt(3);
				result.add(info);
			}
			cursor.close();
		}
		return result;
	}

	public List<YoutubeApi.VideoInfo> getFavoriteEntries(ContentResolver resolver) {
		if (resolver == null)
			return null;
		List<YoutubeApi.VideoInfo> result = new ArrayList<YoutubeApi.VideoInfo>();
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "vid",
				"title", "description" }, "is_in_favorite='1'", null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				YoutubeApi.VideoInfo info = new YoutubeApi.VideoInfo();
				info.label = cursor.getString(0);
				info.title = cursor.getString(1);
				info.description = cursor.getString(2);
				result.add(info);
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isFavorite(ContentResolver resolver, String vid) {
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "uri" },
				"is_in_favorite='1' and vid = ?", new String[] { vid }, null);
		// moveToFirst succeeds only if at least one row has this id and the favorite flag set.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		} else {
			if (cursor != null)
				cursor.close();
			return false;
		}
	}

	public static void setFavorite(ContentResolver resolver, String vid,
			int isFavorite) {
		if (resolver == null || vid == null)
			return;
		ContentValues values = new ContentValues();
		values.put("is_in_favorite", isFavorite);
		resolver.update(CONTENT_URI, values, "vid = ?", new String[] { vid });
	}

	public void clearHistoryFlags(ContentResolver resolver) {
		if (resolver == null)
			return;
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "vid",
				"title", "description", "is_in_favorite" },
				"is_in_history='1'", null, null);
		// Each matched row is updated on its own by its vid; the same values object is reused
		// because it only ever holds the constant 0.
		if (cursor != null && cursor.moveToFirst()) {
			String vId;
			ContentValues values = new ContentValues();
			try {
				do {
					vId = cursor.getString(cursor.getColumnIndex("vid"));
					values.put("is_in_history", 0);
					resolver.update(CONTENT_URI, values, "vid = ?",
							new String[] { vId });
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}

	public void clearFavoriteFlags(ContentResolver resolver) {
		if (resolver == null)
			return;
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "vid",
				"title", "description" }, "is_in_favorite='1'", null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			String vId;
			ContentValues values = new ContentValues();
			try {
				do {
					// The vid column is found by name, and it is part of the projection above.
					vId = cursor.getString(cursor.getColumnIndex("vid"));
					values.put("is_in_favorite", 0);
					resolver.update(CONTENT_URI, values, "vid = ?",
							new String[] { vId });
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}

	public static void removeFromHistory(ContentResolver resolver, String vid) {
		if (resolver == null || vid == null)
			return;
		// Only the flag is cleared; the row stays until deleteUnused runs and finds the favorite
		// flag at 0 too.
		setInHistory(resolver, vid, 0);
	}

	public static void removeFavorite(ContentResolver resolver, String vid) {
		if (resolver == null || vid == null)
			return;
		ContentValues values = new ContentValues();
		values.put("is_in_favorite", 0);

		resolver.update(CONTENT_URI, values, "vid = ?", new String[] { vid });
	}

	// removes entries that are neither favorites nor in the history
	public static void deleteUnused(ContentResolver resolver) {
		if (resolver == null)
			return;
		// Both flags are compared to the argument "0". For example, a row with favorite 1 and
		// history 0 is kept, while favorite 0 and history 0 is deleted.
		resolver.delete(HistoryTable.CONTENT_URI,
				"is_in_favorite = ? and is_in_history = ? ",
				new String[] { String.valueOf(0), String.valueOf(0) });
	}
}
