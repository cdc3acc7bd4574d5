/*
 * Wraps the context's default shared preferences. It reads the download folder name and the
 * thumbnail switch, and writes the license flag and the ad interval.
 */
package com.as.ytb.downloader.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class AppSettings {
	Context context;
	SharedPreferences prefs;
		
	public AppSettings(Context context) {
		super();
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public String getDownloadFolder() {
		
		// When the key was never stored, the folder name falls back to "YoutubeDownloader".
		return prefs.getString("setting_download_folder_edit", "YoutubeDownloader");
	}
	
	public boolean isThumbnailNeeded() {
		
		// Thumbnails are on unless the user turned them off.
		return prefs.getBoolean("need_thumbnail", true);
	}
	public void setLicensed(boolean val) {
		Editor editor = prefs.edit();
		editor.putBoolean("license", val);
		// commit writes synchronously, so the value is stored by the time the setter returns.
		editor.commit();
	}
	public void setVungleAdInterval(int val) {
		Editor editor = prefs.edit();
		editor.putInt("vungle_ad_interval", val);
		editor.commit();
	}

}
