/*
 * Offers play, download and delete actions for the entry at position in videoList. Play and
 * download start ViewActivity or StreamActivity with that entry's label as the video_key extra.
 * Each action then dismisses the dialog and posts an empty message (21, 20 or 22) to the caller's
 * Handler.
 */
package com.as.ytb.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.as.ytb.downloader.R;
import com.as.ytb.downloader.StreamActivity;
import com.as.ytb.downloader.ViewActivity;
import com.as.ytb.downloader.YoutubeApi;

import java.util.List;

public class FavoriteDialog extends Dialog {

	private final String label;
	private final List<YoutubeApi.VideoInfo> videoList;
	private final int position;
	private final Context context;
	private final Handler handler;
	private Button playButton, downloadButton, deleteButton;
	
	
	public FavoriteDialog(Context context, int theme, String label,
			List<YoutubeApi.VideoInfo> videoList, int position, Handler handler) {
		super(context, theme);
		this.label = label;
		this.videoList = videoList;
		this.position = position;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, since Android requires window features to be requested
		// before content is added; the dialog then shows no title bar.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_favorite);
		
		playButton = (Button) findViewById(R.id.btn_play);
		downloadButton = (Button) findViewById(R.id.btn_download);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		setCanceledOnTouchOutside(true);
		setupButtons();
	}

	private void setupButtons() {
		deleteButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
	}


	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// position must be a valid index into videoList when the button is clicked, because
			// the entry is read only then, for play or download.
			Intent i ;
			switch (v.getId()) {
			case R.id.btn_delete:
				dismiss();
				// Delete only notifies the Handler; this dialog removes nothing itself, so the
				// work is left to whatever handles message 22.
				handler.sendEmptyMessage(22);
				break;
			case R.id.btn_download:
				i = new Intent(context, StreamActivity.class);
				i.putExtra("video_key", videoList.get(position).label);
				// NEW_TASK lets the activity start from a context that is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				dismiss();
				handler.sendEmptyMessage(20);
				break;
			case R.id.btn_play:
				i = new Intent(context, ViewActivity.class);
				i.putExtra("video_key", videoList.get(position).label);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				dismiss();
				handler.sendEmptyMessage(21);
				break;
			}
		}
	};
}
