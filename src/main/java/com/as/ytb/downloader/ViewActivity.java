/*
 * Resolves a video id from the launching intent, fetches its info through YoutubeApi on a
 * background task, then hands the playback URL and mime type to whichever app handles ACTION_VIEW,
 * showing a toast when the info or a player is missing.
 */
package com.as.ytb.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Plays the video of the "video_key" extra, or of the id in the "video_url" extra, in a player
 * app; "ad_continue" only closes the screen. Always finishes.
 */
public class ViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("video_url");
		if ("ad_continue".equals(url)) {
			finish();
			return;
		}
		// An explicit key wins over the id parsed from the URL; when both are absent vid is null
		// and the fetch returns null.
		final String vid = getIntent().getStringExtra("video_key") != null
				? getIntent().getStringExtra("video_key") : YoutubeApi.extractVideoId(url);

		new AsyncTask<Void, Void, YoutubeApi.VideoInfo>() {

			@Override
			protected YoutubeApi.VideoInfo doInBackground(Void... params) {
				return YoutubeApi.getInstance(ViewActivity.this).fetchVideoInfo(vid);
			}

			@Override
			protected void onPostExecute(YoutubeApi.VideoInfo info) {
				// Null covers every failure of fetchVideoInfo: bad id, HTTP error, bad JSON or
				// missing fields.
				if (info == null) {
					Toast.makeText(ViewActivity.this, R.string.play_video_error, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(info.playbackUrl), info.mimeType);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ViewActivity.this, R.string.download_no_application,
								Toast.LENGTH_LONG).show();
					}
				}
				finish();
			}
		}.execute();
	}
}
