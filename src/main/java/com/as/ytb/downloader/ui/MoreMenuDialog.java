/*
 * Shows a menu with setting, EULA and help buttons. onCreate finds the buttons and attaches one
 * listener, which posts empty message 32, 33 or 34 to the Handler and then cancels the dialog.
 */
package com.as.ytb.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.as.ytb.downloader.R;

public class MoreMenuDialog extends Dialog {

	private Handler handler;
	private Button settingButton;
	private Button eulaButton;
	private Button helpButton;
	
	public MoreMenuDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_meun_more);
		
		// findViews must run first because setListeners uses the fields it assigns; in reverse
		// order those fields would still be null.
		findViews();
		setListeners();
	}

	private void findViews() {
		settingButton = (Button) findViewById(R.id.btn_setting);
		eulaButton = (Button) findViewById(R.id.btn_eula);
		helpButton = (Button) findViewById(R.id.btn_help);
	}
	
	private void setListeners() {
		settingButton.setOnClickListener(clickListener);
		eulaButton.setOnClickListener(clickListener);
		helpButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_setting:
				handler.sendEmptyMessage(32);
				break;
			case R.id.btn_eula:
				handler.sendEmptyMessage(33);
				break;
			case R.id.btn_help:
				handler.sendEmptyMessage(34);
				break;
			}
			// Cancels after any click, even for an id outside the switch that posts nothing.
			cancel();
		}
	};
}
