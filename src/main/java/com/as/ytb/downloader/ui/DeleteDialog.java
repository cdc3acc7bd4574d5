/*
 * Shows a confirmation dialog with the caller's title and summary on two buttons. The delete and
 * cancel buttons each post a caller-chosen empty message to the given Handler, then close the
 * dialog.
 */
package com.as.ytb.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.as.ytb.downloader.R;

public class DeleteDialog extends Dialog {
	
	private Handler handler;
	private String title;
	private String summary;

	/**
	 * The what codes of the empty messages for the delete and cancel buttons; the caller picks
	 * them, so they must match what its Handler checks for.
	 */
	private int deleteMessage;
	private int cancelMessage;
	private Button titleButton;
	private Button summaryButton;

	private Button deleteButton;
	private Button cancelButton;
	
	public DeleteDialog(Context context, int theme, String title, String summary, Handler handler, int deleteMessage, int cancelMessage) {
		super(context, theme);
		this.title = title;
		this.summary = summary;
		this.handler = handler;
		this.deleteMessage = deleteMessage;
		this.cancelMessage = cancelMessage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		
		// The title and summary go on Button widgets, so the layout must hold Buttons under these
		// ids or the casts fail.
		titleButton = (Button) findViewById(R.id.btn_title);
		summaryButton = (Button) findViewById(R.id.btn_summary);
		
		titleButton.setText(title);
		summaryButton.setText(summary);
		
		deleteButton = (Button) findViewById(R.id.btn_delete);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		deleteButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
	
	
	
	
	/** Button Action */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_delete:
				handler.sendEmptyMessage(deleteMessage);
				break;
			case R.id.btn_cancel:
				handler.sendEmptyMessage(cancelMessage);
				break;
			
			}

			// Closes the dialog for any clicked view, including an id outside the switch, which
			// posts nothing.
			cancel();
		}
	};
	
	

}
