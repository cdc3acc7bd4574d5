/*
 * Plain holder for a row's thumbnail, title, summary and action button views; it has no behaviour.
 */
package com.as.ytb.downloader.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	public ImageView thumbnail;
	public TextView title;
	public TextView summary;
	public Button actionButton;
}
