/*
 * Copies a finished download to an .mp3 path: a worker thread reads the download row behind the
 * intent's URI, copies the file when its status is completed and successful, and posts a result
 * code to the handler, which shows a toast.
 */
package com.as.ytb.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.util.FileUtils;
import com.as.ytb.downloader.providers.DownloadContract;

import java.io.File;

/**
 * 转存MP3音频文件
 * 
 */
public class SaveToMPThreeReceiver extends BroadcastReceiver {

	/**
	 * Kept for the handler, which needs a context later to show toasts; each broadcast overwrites
	 * it.
	 */
	private Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = intent.getData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// get the actual dl path
				Cursor c = resolver.query(uri, new String[] { "_id", "_data", "mimetype", "status" }, null, null, null);
				if (c != null && c.moveToFirst()) {
					// Index 1 is _data (the file path) and 3 is status, following the projection
					// order above.
					CharSequence filepath = c.getString(1);
					int status = c.getInt(3);
					// 仅在全部下载完成时转存
					if (DownloadContract.isStatusCompleted(status) && DownloadContract.isStatusSuccess(status)) {
						File mediafile = new File(filepath.toString());
						new DownloadFolders(context).getMp3Dir();
						// "/videos/" becomes "/MP3/" and ".mp3" is appended, so ".../videos/a.mp4"
						// maps to ".../MP3/a.mp4.mp3"; a path without "/videos/" only gains the
						// suffix.
						File mp3File = new File(filepath.toString().replace("/videos/", "/MP3/") + ".mp3");
						// An existing target is never overwritten.
						if (mp3File.exists()) {
							handler.sendEmptyMessage(21);// 文件已存在,请勿重复转存
						} else {
							boolean copied = FileUtils.copyFile(mediafile, mp3File);
							if (copied) handler.sendEmptyMessage(22);// 转存完成
							else
								handler.sendEmptyMessage(23);// 转存失败
						}
					}
				}
				// The cursor is closed whether or not a row was found; close errors are ignored.
				if (c != null) {
					try {
						c.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Built when the receiver is created, so it uses that thread's Looper; 21 means already
	 * exists, 22 copied, 23 copy failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:
				Toast.makeText(context, context.getResources().getString(R.string.warning_file_exist), Toast.LENGTH_SHORT).show();
				break;
			case 22:
				Toast.makeText(context, context.getString(R.string.warning_save_success), Toast.LENGTH_SHORT).show();
				break;
			case 23:
				Toast.makeText(context, context.getString(R.string.warning_save_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
