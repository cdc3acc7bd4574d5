package com.as.ytb.downloader.providers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.as.ytb.downloader.R;

import java.io.File;

/**
 * Handles the broadcasts for one download row (the intent's data): a notification or list click
 * opens a successful download's file, or else shows the row in DownloadPage; ACTION_DELETE deletes
 * the row's file and the row.
 */
public class OpenDownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { "status", "_data", "mimetype" }, null, null, null);
		if (cursor == null) {
			return;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		int status = cursor.getInt(0);
		String path = cursor.getString(1);
		String mimeType = cursor.getString(2);
		cursor.close();

		if (Intent.ACTION_DELETE.equals(intent.getAction())) {
			if (path != null) {
				new File(path).delete();
			}
			resolver.delete(uri, null, null);
		} else if (DownloadContract.isStatusSuccess(status)) {
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setDataAndType(Uri.fromFile(new File(path)), mimeType);
			view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(view);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, R.string.download_no_application, Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent page = new Intent(context, DownloadPage.class);
			page.setData(uri);
			page.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(page);
		}
	}
}
