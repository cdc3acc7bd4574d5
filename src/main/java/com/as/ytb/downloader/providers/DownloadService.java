package com.as.ytb.downloader.providers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.util.HttpClients;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads every row of the downloads table that is not completed, one after another on a worker
 * thread, into the videos folder. Status: 192 while running, 200 on success, the HTTP status of an
 * HTTP error, 492 when the file can't be written, 495 when the connection fails. A row deleted while
 * it runs is cancelled and its partial file removed. Completed rows with visibility 1 get a
 * notification.
 */
public class DownloadService extends Service implements Runnable {

	private Thread worker;
	/** Set by every change of the downloads; the worker looks again when it is set. */
	private volatile boolean changed;
	/** Ids whose notification is shown. */
	private Set<Long> shown = new HashSet<Long>();
	private NotificationManager notificationManager;

	private final ContentObserver observer = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			synchronized (DownloadService.this) {
				changed = true;
				DownloadService.this.notifyAll();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		getContentResolver().registerContentObserver(DownloadContract.contentUri, true, observer);
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		worker.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void run() {
		try {
			while (!worker.isInterrupted()) {
				changed = false;
				sync(-1);
				long next = -1;
				Cursor cursor = getContentResolver().query(DownloadContract.contentUri,
						new String[] { "_id", "status" }, null, null, "_id");
				while (next < 0 && cursor.moveToNext()) {
					if (!DownloadContract.isStatusCompleted(cursor.getInt(1))) {
						next = cursor.getLong(0);
					}
				}
				cursor.close();
				if (next >= 0) {
					download(ContentUris.withAppendedId(DownloadContract.contentUri, next));
				} else {
					synchronized (this) {
						while (!changed) {
							wait();
						}
					}
				}
			}
		} catch (InterruptedException ex) {
		}
	}

	private void download(Uri uri) {
		Cursor cursor = getContentResolver().query(uri,
				new String[] { "uri", "cookiedata", "useragent", "title", "hint", "mimetype" }, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		HttpGet get = new HttpGet(cursor.getString(0));
		if (cursor.getString(1) != null) {
			get.setHeader("Cookie", cursor.getString(1));
		}
		if (cursor.getString(2) != null) {
			get.setHeader("User-Agent", cursor.getString(2));
		}
		File file = new File(new DownloadFolders(this).getVideoDir(),
				fileName(cursor.isNull(3) ? cursor.getString(4) : cursor.getString(3), cursor.getString(5)));
		cursor.close();
		if (file.exists()) {
			file = new File(file.getParentFile(), ContentUris.parseId(uri) + "-" + file.getName());
		}

		ContentValues values = new ContentValues();
		values.put("status", 192);
		if (!update(uri, values)) {
			return;
		}
		values = new ContentValues();
		int status = fetch(uri, get, file, values);
		values.put("status", status);
		if (status == 200) {
			values.put("_data", file.getPath());
		}
		// A deleted row (cancel) or a failure leaves no file behind.
		if (!update(uri, values) || status != 200) {
			file.delete();
		}
	}

	/** Returns the status the download ends with, 0 when its row is gone. */
	private int fetch(Uri uri, HttpGet get, File file, ContentValues values) {
		int error = 495;
		try {
			HttpResponse response = HttpClients.create().execute(get);
			int code = response.getStatusLine().getStatusCode();
			if (code / 100 != 2) {
				return DownloadContract.isStatusError(code) ? code : 495;
			}
			HttpEntity entity = response.getEntity();
			values.put("total_bytes", entity.getContentLength());
			InputStream in = entity.getContent();
			error = 492;
			OutputStream out = new FileOutputStream(file);
			error = 495;
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long last = 0;
				int n;
				while ((n = in.read(buffer)) >= 0) {
					error = 492;
					out.write(buffer, 0, n);
					error = 495;
					current += n;
					values.put("current_bytes", current);
					if (changed) {
						changed = false;
						if (!sync(ContentUris.parseId(uri))) {
							get.abort();
							return 0;
						}
					}
					if (System.currentTimeMillis() - last >= 1000) {
						last = System.currentTimeMillis();
						update(uri, values);
					}
				}
				values.put("total_bytes", current);
			} finally {
				out.close();
			}
			return 200;
		} catch (IOException ex) {
			return error;
		}
	}

	/** Writes the values with a new lastmod; a change of status is broadcast with the count of incomplete downloads. */
	private boolean update(Uri uri, ContentValues values) {
		values.put("lastmod", System.currentTimeMillis());
		boolean found = getContentResolver().update(uri, values, null, null) > 0;
		if (values.containsKey("status")) {
			Intent intent = new Intent("com.youtubedownload.download");
			intent.putExtra("count", DownloadContract.countIncompleteDownloads(getContentResolver()));
			sendBroadcast(intent);
		}
		return found;
	}

	/**
	 * Shows a notification for each completed download whose visibility is 1 and takes away the
	 * others. Returns whether the row with the given id exists.
	 */
	private boolean sync(long id) {
		boolean found = false;
		Set<Long> show = new HashSet<Long>();
		Cursor cursor = getContentResolver().query(DownloadContract.contentUri,
				new String[] { "_id", "status", "visibility", "title" }, null, null, null);
		while (cursor.moveToNext()) {
			long rowId = cursor.getLong(0);
			found |= rowId == id;
			if (DownloadContract.isStatusCompleted(cursor.getInt(1)) && cursor.getInt(2) == 1 && show.add(rowId)
					&& !shown.contains(rowId)) {
				notify(rowId, cursor.getString(3), cursor.getInt(1));
			}
		}
		cursor.close();
		for (Long rowId : shown) {
			if (!show.contains(rowId)) {
				notificationManager.cancel(rowId.intValue());
			}
		}
		shown = show;
		return found;
	}

	private void notify(long id, String title, int status) {
		Intent click = new Intent("com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED",
				ContentUris.withAppendedId(DownloadContract.contentUri, id), this, OpenDownloadReceiver.class);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(getString(DownloadContract.isStatusSuccess(status) ? R.string.download_complete
						: R.string.download_failed))
				.setContentIntent(PendingIntent.getBroadcast(this, (int) id, click, 0))
				.setAutoCancel(true)
				.build();
		notificationManager.notify((int) id, notification);
	}

	/** The title made file-safe, with the extension of the mime type. */
	private static String fileName(String title, String mimeType) {
		String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		if (name.length() == 0) {
			name = "download";
		}
		String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		return extension == null ? name : name + "." + extension;
	}
}
