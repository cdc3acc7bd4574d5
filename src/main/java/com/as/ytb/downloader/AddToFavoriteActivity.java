/*
 * Takes a video id from the launching intent, fetches the video's details in a background task,
 * saves them as a favorite entry along with its thumbnail, and then closes. An id from the
 * "video_key" extra replaces one pulled out of "video_url". While the task runs it shows a
 * cancellable progress dialog. Cancelling the dialog sends message 1 to the handler, which cancels
 * the task and finishes. The background thread posts toast codes 23 (failure) and 24 (success) to
 * the same handler. When the task completes, the dialog is dismissed and the activity finishes.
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

import org.json.JSONObject;

public class AddToFavoriteActivity extends Activity {	
	private HistoryTable favorites;
	private AsyncTask<Void, Void, YoutubeApi.VideoInfo> loadTask;
	String videoKey = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		favorites = new HistoryTable();

		// finish() only schedules closing, so the rest of onCreate still runs after this,
		// including starting the task.
		if (getIntent().getStringExtra("video_url") != null && "ad_continue".equals(getIntent().getStringExtra("video_url"))) {
			finish();
		}

		if (getIntent().getStringExtra("video_url") != null) {
			Uri videoUrl = Uri.parse(getIntent().getStringExtra("video_url"));
			String uri = videoUrl.toString();			
			videoKey = YoutubeApi.extractVideoId(uri);
		}
		
		// When both extras are present, the explicit key wins over the id parsed from the URL.
		if (getIntent().getStringExtra("video_key") != null) {
			videoKey = getIntent().getStringExtra("video_key");
		}

			// Started at once from onCreate and stored in a field so that handler case 1 can check
			// its status and cancel it.
			loadTask = new AsyncTask<Void, Void, YoutubeApi.VideoInfo>() {
					
				private ProgressDialog progressDialog;
			
				@Override
				protected void onPreExecute() {					
					progressDialog = new ProgressDialog(AddToFavoriteActivity.this);
					progressDialog.setMessage(getString(R.string.wait));
					progressDialog.setCancelable(true);				
					// Cancelling the dialog with back or an outside tap sends message 1, which
					// stops the task.
					progressDialog.setCancelMessage(handler.obtainMessage(1));
					progressDialog.show();
				}
				
				@Override
				protected YoutubeApi.VideoInfo doInBackground(Void... params) {
					return doGetUrl(params);
				}				
	
				@Override
				protected void onPostExecute(YoutubeApi.VideoInfo result) {					
					dismissAndFinish(result);
				}
				
				@Override
				protected void onCancelled() {
					try {
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;					
						}				
					} catch (Exception e) {}
				}
				
				// Each network step is followed by an isCancelled check, so a cancel stops the
				// work at the next step. Returns null for an empty key, after a cancel, when no
				// query URL can be built, or when building the auth header throws.
				protected YoutubeApi.VideoInfo doGetUrl(Void... params) {				
					String key = videoKey;
				
					if (!TextUtils.isEmpty(key)) {
						if(isCancelled()) { return null; }
						
						YoutubeApi helper = YoutubeApi.getInstance(AddToFavoriteActivity.this);						
						
						String queryUrl = helper.buildVideoPath(key);		
						// Posts the failure toast; the return itself happens at the combined check
						// on the next line.
						if(queryUrl == null) {
							handler.sendEmptyMessage(23);
						}			
						
						if(isCancelled() || queryUrl == null) { return null; }
						
						YoutubeApi.VideoInfo result = null;
						String auth = null;
						try {
							auth = helper.buildAuthHeader(queryUrl);					
							
						} catch (Exception e) {
							return result;
						}
							
						if(isCancelled()) { return null; }	
						if(auth == null) {
							handler.sendEmptyMessage(23);						
						}
							
						// Request and process video info
						JSONObject json = helper.requestJson(auth, queryUrl);
						if(isCancelled()) { return null; }	
						if(json == null) {
							handler.sendEmptyMessage(23);						
						}							
								
						result = helper.parseVideoInfo(json);												
						
						// A missing result fails inside recordEntry. Any failure here clears the result, so
						// toast 23 follows
						try {					
							if(isCancelled()) { return null; }
							
							if(result == null) {
								handler.sendEmptyMessage(23);
							}
							
							// Stores the entry keyed by videoKey and names OpenDownloadReceiver's
							// canonical class name as its receiver. If result is null, the field
							// access throws and the catch below clears the result.
							HistoryTable.recordEntry(
									getContentResolver(), videoKey, result.playbackUrl, result.title,
									getPackageName(), OpenDownloadReceiver.class.getCanonicalName(),
									result.mimeType, result.title, result.description,
									result.thumbnailUrl, 1);						
							
							if(isCancelled()) { return null; }
							
							ThumbnailSaver thumbnailSaver = new ThumbnailSaver(AddToFavoriteActivity.this);	
							thumbnailSaver.saveThumbnail(videoKey, result.thumbnailUrl);	
							
							handler.sendEmptyMessage(24);
							
						} catch (Exception e) {					
							result = null;
						}
						
						// A result is returned only when it has a non-empty playbackUrl. Otherwise
						// toast 23 is posted and null is returned.
						if (result != null && !TextUtils.isEmpty(result.playbackUrl)) {
							return result;
						}
						
						handler.sendEmptyMessage(23);
					}
					
					return null;
				}
				
				// Dismiss errors are swallowed so that finish() is always reached, whatever the
				// result.
				protected void dismissAndFinish(YoutubeApi.VideoInfo result) {					 
					try {						
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;					
						}				
					} catch (Exception e) {}	
					finish();
				}
	
			}.execute();			
	}
	
	/**
	 * Created during field initialisation on the main thread, so toasts posted from doInBackground
	 * run on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 1:						
				// Only acts while the task is RUNNING. A cancel that arrives after doInBackground
				// has finished is ignored, because onPostExecute will finish the activity anyway.
				if(loadTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadTask.cancel(true);
					finish();
				}
				break;
			case 21:				
				Toast.makeText(AddToFavoriteActivity.this,
						R.string.play_video_error, Toast.LENGTH_LONG).show();
				break;
			case 23:
				Toast.makeText(AddToFavoriteActivity.this,
						"Can't get this video from youtube." , Toast.LENGTH_SHORT).show();
				break;
			case 24:
				Toast.makeText(AddToFavoriteActivity.this,
						"add to favorite success" , Toast.LENGTH_SHORT).show();
				break;
			case 22:	
				Toast.makeText(AddToFavoriteActivity.this, 
						R.string.download_no_application, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
	};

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
