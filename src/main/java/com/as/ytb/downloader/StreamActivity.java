/*
 * Turns the launching intent into a queued download and then closes. onCreate starts an AsyncTask
 * that takes the video ID from video_key or, failing that, from video_url, skips IDs already in
 * the download provider, fetches details through YoutubeApi, saves the thumbnail, and adds
 * download and history rows. Outcomes reach the user as toasts through codes 20 to 22 posted to
 * handler, and cancelling the progress dialog posts code 1 to stop the task. onPostExecute then
 * dismisses the dialog and finishes, whatever the result.
 */
package com.as.ytb.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.as.ytb.downloader.a.HistoryTable;
import com.as.ytb.downloader.a.ThumbnailSaver;
import com.as.ytb.downloader.providers.OpenDownloadReceiver;
import com.as.ytb.downloader.providers.DownloadContract;

public class StreamActivity extends Activity {

	private AsyncTask<Void, Void, YoutubeApi.VideoInfo> downloadTask;

	String videoUrl = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Cancels only while the task is running; a finished task has already closed the
				// activity in onResolved.
				if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
					finish();
				}
			}
				break;
			case 20: {
				Toast.makeText(
						StreamActivity.this,
						getResources().getString(
								R.string.warning_video_is_already_esit),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 21: {
				Toast.makeText(
						StreamActivity.this,
						getResources().getString(
								R.string.warning_can_not_get_video),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 22: {
				Toast.makeText(
						StreamActivity.this,
						StreamActivity.this
								.getString(R.string.tips_downloading),
						Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra("video_url");

		if (videoUrl != null && "ad_continue".equals(videoUrl)) {
			finish();
		}

		downloadTask = new AsyncTask<Void, Void, YoutubeApi.VideoInfo>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StreamActivity.this);
				progressDialog.setMessage(getString(R.string.wait));
				progressDialog.setCancelable(true);
				progressDialog.setCancelMessage(handler.obtainMessage(1));
				progressDialog.show();
			}

			@Override
			protected YoutubeApi.VideoInfo doInBackground(Void... params) {
				return resolveVideo(params);
			}

			protected YoutubeApi.VideoInfo resolveVideo(Void... params) {
				YoutubeApi.VideoInfo info = null;
				String vid = null;

				// When both extras are present, video_key overwrites the ID extracted from
				// video_url.
				if (getIntent().getStringExtra("video_url") != null) {
					Uri uri = Uri.parse(getIntent().getStringExtra(
							"video_url"));
					vid = YoutubeApi.extractVideoId(uri.toString());
				}

				if (getIntent().getStringExtra("video_key") != null) {
					vid = getIntent().getStringExtra("video_key");
				}

				// A missing ID shows the failure toast, except for the ad_continue marker; with no
				// ID, everything below is skipped and null is returned.
				if (vid == null && !"ad_continue".equals(videoUrl)) {
					handler.sendEmptyMessage(21);
				}

				if (!TextUtils.isEmpty(vid)) {
					// An ID already present in the provider only raises the "already exists"
					// toast, so no second download row is added.
					if (DownloadContract.containsVid(getContentResolver(),
							vid)) {
						StreamActivity.this.handler.sendEmptyMessage(20);
					} else {

						YoutubeApi api = YoutubeApi.getInstance(StreamActivity.this);
						info = api.fetchVideoInfo(vid);

						// A null fetch result ends the task early with the failure toast.
						if (info == null) {
							StreamActivity.this
									.handler.sendEmptyMessage(21);
							return null;
						}

						// A failure while saving the thumbnail, download row or history skips
						// toast 22 and shows toast 21 instead.
						try {
							ThumbnailSaver thumbnailSaver = new ThumbnailSaver(
									StreamActivity.this);

							thumbnailSaver.saveThumbnail(vid, info.thumbnailUrl);

							DownloadContract.addDownload(getContentResolver(),
									info.playbackUrl, info.title, getPackageName(),
									OpenDownloadReceiver.class.getCanonicalName(),
									info.mimeType, info.title, info.description,
									vid);

							HistoryTable.recordEntry(
									getContentResolver(), vid, info.playbackUrl,
									info.title, getPackageName(),
									OpenDownloadReceiver.class.getCanonicalName(),
									info.mimeType, info.title, info.description,
									info.thumbnailUrl, 0);

							StreamActivity.this
									.handler
									.sendEmptyMessage(22);
							
						} catch (Exception e) {
							StreamActivity.this.handler.sendEmptyMessage(21);
						}

						// Returns the info only when it has a non-empty playback URL. onResolved
						// does not read the result, so the dialog closes and the activity finishes
						// either way.
						if (info != null && !TextUtils.isEmpty(info.playbackUrl)) {
							return info;
						}
					}
				}
				return null;

			}

			@Override
			protected void onPostExecute(YoutubeApi.VideoInfo result) {
				onResolved(result);
			}

			protected void onResolved(YoutubeApi.VideoInfo video) {
				// Runs on the main thread after the task completes, tearing down the dialog opened
				// in onPreExecute.
				progressDialog.dismiss();
				finish();
			}

		};

		downloadTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
