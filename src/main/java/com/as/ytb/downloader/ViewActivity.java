package com.as.ytb.downloader;

import android.app.Activity;

// SKELETON: to be written (issue 3)
public class ViewActivity extends Activity {
}
