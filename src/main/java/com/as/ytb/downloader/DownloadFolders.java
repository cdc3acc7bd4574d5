package com.as.ytb.downloader;

import android.content.Context;

import com.as.ytb.downloader.a.AppSettings;
import com.as.ytb.downloader.util.StorageUtils;

import java.io.File;

/**
 * The app's folders under the storage directory and the download folder of the settings:
 * videos, MP3 beside it, and thumbnails. Each is made on first use.
 */
public class DownloadFolders {
	private final File root;

	public DownloadFolders(Context context) {
		root = new File(StorageUtils.getStorageDirectory(),
				new AppSettings(context).getDownloadFolder());
	}

	public File getVideoDir() {
		return folder("videos");
	}

	public File getMp3Dir() {
		return folder("MP3");
	}

	public File getThumbnailDir() {
		return folder("thumbnails");
	}

	private File folder(String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}
}
