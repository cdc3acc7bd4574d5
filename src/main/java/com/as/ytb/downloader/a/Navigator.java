/*
 * Opens the app's screens from a stored Context: LibraryActivity with a "flag" extra of "favorite"
 * or "history", the settings and download pages, and non-cancelable info dialogs for the help and
 * license texts. resetWebView sends a WebView back to the mobile site's start page.
 */
package com.as.ytb.downloader.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;

import com.as.ytb.downloader.LibraryActivity;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.YoutubeSettings;
import com.as.ytb.downloader.ui.InfoDialog;
import com.as.ytb.downloader.providers.DownloadPage;

public class Navigator
{
	Context context;
	
	public Navigator(Context context) {
		super();
		this.context = context;
	}
	
	public void resetWebView(WebView webView) {
		if(webView != null) {
			webView.loadUrl("http://m.youtube.com");
			// Clears the back history so back navigation does not return to pages visited before
			// the reset.
			webView.clearHistory();
		}
	}
	
	public void openFavorites() {
		Intent intent = new Intent(context,LibraryActivity.class);
		intent.putExtra("flag", "favorite");
		context.startActivity(intent);
	}
	
	public void openHistory() {
		Intent intent = new Intent(context,LibraryActivity.class);
		intent.putExtra("flag", "history");
		context.startActivity(intent);
	}
	
	public void showHelp() {
		Resources res = context.getResources();
		InfoDialog dialog =new InfoDialog(context, res.getString(R.string.help_title), res.getString(R.string.help));
		// Not cancelable, so the back key cannot dismiss it; the dialog must be closed through its
		// own controls.
		dialog.setCancelable(false);
		try {
			// Any exception from show is swallowed, so a dialog that cannot be shown fails
			// silently.
			dialog.show();
		}
		catch(Exception e) {}
	}
	
	public void showLicense() {
		Resources res = context.getResources();
		InfoDialog dialog =new InfoDialog(context, res.getString(R.string.app_name), res.getString(R.string.license));
		dialog.setCancelable(false);
		try {
			dialog.show();
		}
		catch(Exception e) {}
	}
	
	public void openSettings() {
		Intent intent = new Intent(context,YoutubeSettings.class);
		context.startActivity(intent);
	}

	public void openDownloads() {
		context.startActivity(new Intent(context,DownloadPage.class));
	}

}
