/*
 * Offers play, download, delete and a favourite toggle for the entry at position in videoList.
 * onCreate labels the toggle from isFavorite. One listener handles all four buttons: play and
 * download start ViewActivity or StreamActivity with the entry's label as the video_key extra.
 * Each action dismisses the dialog and posts an empty message (21, 20, 22 or 23) to the Handler.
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

public class HistoryDialog extends Dialog {

	private final String label;
	private final List<YoutubeApi.VideoInfo> videoList;
	private final int position;
	private final Context context;
	private final Handler handler;
	/**
	 * Only changes the toggle's text; a click posts 23 either way, so the Handler must decide
	 * whether to add or remove.
	 */
	private final boolean isFavorite;
	private Button playButton, downloadButton, addFavoriteButton, deleteButton;
	
	
	public HistoryDialog(Context context, int theme, String label,
			List<YoutubeApi.VideoInfo> videoList, int position, Handler handler, boolean isFavorite) {
		super(context, theme);
		this.label = label;
		this.videoList = videoList;
		this.position = position;
		this.context = context;
		this.handler = handler;
		this.isFavorite = isFavorite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_history);
		
		playButton = (Button) findViewById(R.id.btn_play);
		downloadButton = (Button) findViewById(R.id.btn_download);
		addFavoriteButton = (Button) findViewById(R.id.btn_add_favorite);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		if(!isFavorite) {
			addFavoriteButton.setText(R.string.listitem_addtofavorite);
		} else {
			addFavoriteButton.setText(R.string.listitem_removefromfavorite);
		}
		setCanceledOnTouchOutside(true);
		setupButtons();
	}

	private void setupButtons() {
		deleteButton.setOnClickListener(clickListener);
		addFavoriteButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
	}


	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Download and play read videoList.get(position) only on click, so the list must still
			// hold that index then.
			Intent i ;
			switch (v.getId()) {
			case R.id.btn_delete:
				dismiss();
				handler.sendEmptyMessage(22);
				break;
			case R.id.btn_add_favorite:
				dismiss();
				handler.sendEmptyMessage(23);
				break;
			case R.id.btn_download:
				i = new Intent(context, StreamActivity.class);
				i.putExtra("video_key", videoList.get(position).label);
				// NEW_TASK is needed when context is not an Activity.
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
