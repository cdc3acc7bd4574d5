/*
 * Wraps the download table of the content provider at contentUri in static helpers that classify
 * status codes and insert, reset, delete, look up and count rows through a caller's
 * ContentResolver. Status is read as ranges: 200–299 is success, 400–599 is error, and both
 * together count as completed, while every other value counts as in progress. The Java checks and
 * the SQL selections in the delete helpers encode the same ranges, so they must be changed
 * together.
 */
package com.as.ytb.downloader.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;

public final class DownloadContract implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.as.ytb.downloader/download");

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * This is the union of the success and error ranges, so 404 is completed while 190 and 300 are
     * not.
     */
    public static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    public static void deleteFinishedDownloads(ContentResolver contentResolver) {
        // This is the SQL form of isStatusCompleted and must match it, so that the rows deleted
        // here are exactly the ones that helper treats as completed.
        contentResolver.delete(contentUri, "(status >= 200 AND status < 300) OR (status >= 400 AND status < 600)", null);
    }

    public static void deleteInProgressDownloads(ContentResolver contentResolver) {
        // Selects the exact complement of the finished ranges, including 300–399 and any value of
        // 600 or more.
        contentResolver.delete(contentUri, "status < 200 OR (status >= 300 AND status < 400) OR status >= 600", null);
    }

    // Deletes the downloaded file, if any, and puts the download back into the queue.
    public static void resetDownload(ContentResolver contentResolver, long id) {
        // Removing the file is best effort: any failure while querying or deleting is swallowed,
        // so the row update below still runs.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContentUris.withAppendedId(contentUri, id), new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {}
            }
        }

        // Status 190 is below 200, so after this update the row counts as incomplete, matches
        // deleteInProgressDownloads, and has zero current bytes to go with the removed file.
        ContentValues contentValues = new ContentValues();
        contentValues.put("control", 0);
        contentValues.put("status", 190);
        contentValues.put("visibility", 1);
        contentValues.put("current_bytes", 0);
        contentResolver.update(ContentUris.withAppendedId(contentUri, id), contentValues, null, null);
    }

    public static Uri addDownload(ContentResolver contentResolver, String uri,
                                  String filename, String notificationPackage, String notificationClass,
                                  String mimeType, String hint, String description, String vid) {
        // Passes null cookie data and user agent, and a total of 0 bytes, so the total_bytes
        // column is left out of the inserted row.
        return addDownload(contentResolver, uri, filename,
                null, null, notificationPackage,
                notificationClass, mimeType, hint,
                description, 0, vid);
    }

    public static Uri addDownload(ContentResolver contentResolver, String uri,
                                  String filename, String cookieData, String userAgent,
                                  String notificationPackage, String notificationClass, String mimeType,
                                  String hint, String description, int totalBytes, String vid) {
        // cookiedata and useragent are stored even when null, while a null vid, hint or filename,
        // or a totalBytes of zero or less, leaves its column out of the insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", uri);
        contentValues.put("cookiedata", cookieData);
        contentValues.put("useragent", userAgent);
        contentValues.put("notificationpackage", notificationPackage);
        contentValues.put("notificationclass", notificationClass);
        contentValues.put("visibility", Integer.valueOf(1));
        if (vid != null) {
            contentValues.put("vid", vid);
        }
        contentValues.put("mimetype", mimeType);
        if (hint != null) {
            contentValues.put("hint", hint);
        }
        contentValues.put("description", description);
        if (filename != null) {
            // The file name is stored in the title column.
            contentValues.put("title", filename);
        }
        if (totalBytes > 0) {
            contentValues.put("total_bytes", Integer.valueOf(totalBytes));
        }
        // Returns the Uri the provider gives back for the new row.
        return contentResolver.insert(contentUri, contentValues);
    }

    public static boolean containsVid(ContentResolver contentResolver, String vid) {
        boolean found;
        // A null vid is reported as absent without querying.
        if (vid == null) {
            found = false;
        } else {
            Cursor cursor = contentResolver.query(contentUri, new String[]{"vid"}, "vid = ?", new String[]{vid}, null);
            // Any matching row counts, so duplicates still give true, and a null cursor gives
            // false.
            found = cursor == null ? false : cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public static int countIncompleteDownloads(ContentResolver contentResolver) {
        int count = 0;
        Cursor cursor = contentResolver.query(contentUri, new String[]{"status"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The column index is looked up for each row; for example, rows with statuses 190,
                // 200 and 404 give a count of 1.
                if (!isStatusCompleted(cursor.getInt(cursor.getColumnIndex("status")))) {
                    count++;
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Stays 0 when the query returns null or no rows.
        return count;
    }
}
