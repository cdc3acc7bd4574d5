/*
 * Shows a dialog with the caller's title and summary text and a confirm button that only closes
 * it. Nothing is posted back from here.
 */
package com.as.ytb.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.as.ytb.downloader.R;

public class InfoDialog extends Dialog {

	private TextView titleView;
	private TextView summaryView;
	private Button confirmButton;
	
	private String title;
	private String summary;
	
	public InfoDialog(Context context, String title, String summary) {
		super(context, R.style.Dialog);
		this.title = title;
		this.summary = summary;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_elua_and_help);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		summaryView = (TextView) findViewById(R.id.tv_summary);
		titleView.setText(title);
		summaryView.setText(summary);
		
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		// Uses cancel() rather than dismiss(), so a cancel listener set on the dialog also runs
		// before it closes.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
	}
	
	
	
}
