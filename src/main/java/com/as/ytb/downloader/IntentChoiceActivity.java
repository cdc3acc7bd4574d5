/*
 * Offers play, download and favorite buttons for a video URI taken from the intent data. When
 * Main.enabled is set, play and download open ViewActivity or StreamActivity with the URI.
 * Otherwise they open the same screen with the "ad_continue" value, which makes it close.
 * Launching with the URI sets Main.enabled to true, so later choices take the direct path. The
 * favorite button either removes the video from favorites here or hands off to
 * AddToFavoriteActivity. onResume relabels the button from the stored favorite state.
 */
package com.as.ytb.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.as.ytb.downloader.a.AppSettings;
import com.as.ytb.downloader.a.HistoryTable;

public class IntentChoiceActivity extends Activity {	
	
	private AppSettings settings;
	private Uri videoUri;
	private String videoKey;
	private Button playButton;
	private Button downloadButton;
	private Button favoriteButton;
	private Choice choice;
	
	private enum Choice {
		download,
		play
	}
	
	/**
	 * Any positive message code is saved as the ad interval; zero and negative codes are ignored.
	 */
	final Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0 && msg.what > 0){
				settings.setVungleAdInterval(msg.what);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intentchoice);
		settings = new AppSettings(this);
		findViews();
		initViews();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFavorite()) {
			favoriteButton.setText(R.string.listitem_removefromfavorite);
		} else {
			favoriteButton.setText(R.string.listitem_addtofavorite);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void findViews() {
		playButton = (Button)findViewById(R.id.btn_play);
		downloadButton = (Button)findViewById(R.id.btn_download);
		favoriteButton = (Button)findViewById(R.id.btn_add_favorite);
	}
	
	/**
	 * With no data URI the activity finishes; otherwise the URI is kept for every later action.
	 */
	private void readIntentData() {
		if (getIntent().getData() == null) {
			finish();
		} else {
			videoUri = getIntent().getData();			
		}
	}
	
	private void initViews() {		
		readIntentData();		
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		playButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			switch (v.getId()) {
			case R.id.btn_play:
				choice = Choice.play;
				openChoice();
				break;
			case R.id.btn_download:
				choice = Choice.download;
				openChoice();
				break;
			case R.id.btn_add_favorite:			
				toggleFavorite();
				break;
			default:
				break;
			}
		}
	};    
    
    /**
     * Also refreshes videoKey as a side effect, and toggleFavorite relies on that key to remove
     * the entry.
     */
    private boolean isFavorite() {
    	videoKey = YoutubeApi.extractVideoId(videoUri.toString());
    	return HistoryTable.isFavorite(getContentResolver(), videoKey);
    }
	
	private void openChoice() {		
		if (Choice.download == choice) {
			if (Main.enabled) {
				streamVideo();
			} else {
				Intent intent = new Intent(this, StreamActivity.class);				 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				intent.putExtra("video_url", "ad_continue");
				startActivity(intent);
				finish();
			}
		} else if (Choice.play == choice) {
			if (Main.enabled) {
				playVideo();
			} else {
				Intent intent = new Intent(this, ViewActivity.class);				 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				intent.putExtra("video_url", "ad_continue");
				startActivity(intent);
				finish();
		}
		}
	}
	
	/**
	 * Passes the full URI string as "video_url", which AddToFavoriteActivity parses back into a
	 * video id.
	 */
	private void launchActivity(Class<?> target) {
		Intent intent = new Intent(this, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		intent.putExtra("video_url", videoUri.toString());
		
		startActivity(intent);
		Main.enabled = true;
		finish();
	}
	
	private void streamVideo() {
		launchActivity(StreamActivity.class);
	}
		
	private void playVideo() {		
		launchActivity(ViewActivity.class);	
	}
	
	/**
	 * Removal happens right here. Adding goes through AddToFavoriteActivity, because the entry
	 * needs the video's fetched details first.
	 */
	private void toggleFavorite() {
		if (isFavorite()) {
			// remove from favorite
			HistoryTable.removeFavorite(getContentResolver(), videoKey);
			Toast.makeText(IntentChoiceActivity.this, "remove from favorite success", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			launchActivity(AddToFavoriteActivity.class);
		}
	}
}
