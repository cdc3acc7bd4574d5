/*
 * Builds one of three download-result dialogs, chosen by the state passed in, each showing the
 * given message as its title. onCreate passes state to showState, which sets the layout and wires
 * only that layout's buttons to a shared listener. That listener turns the clicked button into a
 * fixed code, posts it as arg1 of a message whose what is 54, and cancels the dialog.
 */
package com.as.ytb.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.as.ytb.downloader.R;

public class DownloadStatusDialog extends Dialog {

	private TextView titleView;
	
	/** Messages */
	private String message;
	private Handler handler;
	/**
	 * Selects the layout: 0 for cancel, 1 for success, 2 for unsuccess.
	 */
	private int state;
	/** Common buttons */
	private Button openButton;
	private Button saveToMp3Button;
	private Button retryButton;
	private Button clearButton;
	private Button deleteButton;
	private Button cancelButton;
	
	public DownloadStatusDialog(Context context, Handler handler, int state, String message) {
		super(context, R.style.Dialog);
		this.handler = handler;
		this.state = state;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showState(state);
		
	}
	
	/**
	 * A state other than 0, 1 or 2 sets no content view and attaches no listeners, leaving the
	 * dialog empty.
	 */
	private void showState(int state) {
		switch(state) {
		case 0:
			setContentView(R.layout.dialog_download_cancel);
			setupCancelView();
			break;
		case 1:
			setContentView(R.layout.dialog_download_success);
			setupSuccessView();
			break;
		case 2:
			setContentView(R.layout.dialog_download_unsuccess);
			setupRetryView();
			break;
		}
	}
	
	private void setupCancelView() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(message);
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		cancelButton.setOnClickListener(clickListener);
	}
	
	private void setupRetryView() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(message);

		retryButton = (Button) findViewById(R.id.btn_retry);
		clearButton = (Button) findViewById(R.id.btn_clearfromlist);
		
		retryButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Only the success layout has open, save-to-MP3 and delete buttons. Every id here must exist
	 * in it, since each lookup is used without a null check.
	 */
	private void setupSuccessView() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(message);

		openButton = (Button) findViewById(R.id.btn_open);
		saveToMp3Button = (Button) findViewById(R.id.btn_savetomp3);
		retryButton = (Button) findViewById(R.id.btn_retry);
		clearButton = (Button) findViewById(R.id.btn_clearfromlist);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		
		openButton.setOnClickListener(clickListener);
		saveToMp3Button.setOnClickListener(clickListener);
		retryButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		
	}
	
	/** Sends the pressed button's code as arg1 of message 54 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays 0 if a view outside the switch is clicked. For example, tapping retry sets it
			// to 53, so the Handler receives what 54 with arg1 53.
			int button = 0;
			switch(v.getId()) {
			case R.id.btn_open:
				button = 48;
				break;
			case R.id.btn_savetomp3:
				button = 50;
				break;
			case R.id.btn_retry:
				button = 53;
				break;
			case R.id.btn_clearfromlist:
				button = 51;
				break;
			case R.id.btn_delete:
				button = 49;
				break;
			case R.id.btn_cancel:
				button = 52;
				break;
			}
			
			// A null Handler is tolerated: the dialog still closes, but nothing is posted.
			if(handler != null) {
				Message m = handler.obtainMessage();
				m.what = 54;
				m.arg1 = button;
				
				handler.sendMessage(m);
			}

			cancel();
		}
	};
}
