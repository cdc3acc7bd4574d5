package com.as.ytb.downloader.providers;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

// SKELETON: to be written (issue 4)
public class DownloadListAdapter extends BaseExpandableListAdapter {

	public DownloadListAdapter(Context context, Cursor cursor, int dateColumn) {
	}

	public static int getErrorText(int status) {
		return 0;
	}

	public int getGroupPositionForId(long id) {
		return -1;
	}

	public void moveCursorToChild(int group, int child) {
	}

	public int getGroupCount() { return 0; }
	public int getChildrenCount(int g) { return 0; }
	public Object getGroup(int g) { return null; }
	public Object getChild(int g, int c) { return null; }
	public long getGroupId(int g) { return g; }
	public long getChildId(int g, int c) { return c; }
	public boolean hasStableIds() { return false; }
	public View getGroupView(int g, boolean e, View v, ViewGroup p) { return null; }
	public View getChildView(int g, int c, boolean l, View v, ViewGroup p) { return null; }
	public boolean isChildSelectable(int g, int c) { return true; }
}
