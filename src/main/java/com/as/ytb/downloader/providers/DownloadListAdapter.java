/*
 * Groups a download cursor into day sections for an expandable list. findGroups records the cursor
 * position where each new day begins, and every group and child position is then computed from
 * those starts, so the cursor must be sorted by the date column. The single cursor is shared by
 * all methods: lookups move it and the drawing methods put it back. Content changes requery the
 * cursor, whose data-set observer calls notifyDataSetChanged, which regroups before the list
 * redraws.
 */
package com.as.ytb.downloader.providers;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.as.ytb.downloader.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the downloads cursor as groups of days (of the date column, in the cursor's order) whose
 * children are that day's downloads. Views carry the group position under the key
 * R.layout.history_header and the child position (-1 on a group header) under R.layout.download_item.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final Cursor cursor;
	private final int dateColumn;
	private final int idColumn;
	private final int titleColumn;
	private final int statusColumn;
	private final int totalColumn;
	private final int currentColumn;
	/** The cursor position of each group's first row. */
	private final List<Integer> groupStarts = new ArrayList<Integer>();

	public DownloadListAdapter(Context context, final Cursor cursor, int dateColumn) {
		this.context = context;
		this.cursor = cursor;
		this.dateColumn = dateColumn;
		idColumn = cursor.getColumnIndexOrThrow("_id");
		titleColumn = cursor.getColumnIndexOrThrow("title");
		statusColumn = cursor.getColumnIndexOrThrow("status");
		totalColumn = cursor.getColumnIndexOrThrow("total_bytes");
		currentColumn = cursor.getColumnIndexOrThrow("current_bytes");
		// A change of the downloads requeries the cursor, whose new rows regroup the list.
		cursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public boolean deliverSelfNotifications() {
				return true;
			}

			@Override
			public void onChange(boolean selfChange) {
				cursor.requery();
			}
		});
		cursor.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		findGroups();
	}

	/**
	 * Leaves the cursor after its last row; an empty cursor gives no groups.
	 */
	private void findGroups() {
		groupStarts.clear();
		Calendar calendar = Calendar.getInstance();
		int lastDay = -1;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			calendar.setTimeInMillis(cursor.getLong(dateColumn));
			// A key unique per calendar day: day 45 of a year gives year×1000+45, and since
			// DAY_OF_YEAR never reaches 1000 no two days collide.
			int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
			// Comparing only with the previous row means an unsorted cursor splits one day into
			// several groups.
			if (day != lastDay) {
				groupStarts.add(cursor.getPosition());
				lastDay = day;
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Regrouping must come first so getGroupCount and getChildrenCount match the requeried
		// rows when the list asks.
		findGroups();
		super.notifyDataSetChanged();
	}

	/**
	 * Maps a failure status to its message: 404 and 492 have their own text, any other code the
	 * generic one.
	 */
	public static int getErrorText(int status) {
		switch (status) {
		case 404:
			return R.string.download_error_not_found;
		case 492:
			return R.string.download_error_file;
		default:
			return R.string.download_error_unknown;
		}
	}

	/** Leaves the cursor on the row with this id and returns its group, or -1. */
	public int getGroupPositionForId(long id) {
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			if (cursor.getLong(idColumn) == id) {
				// Walks back from the last group to the first whose start is at or before the row:
				// with starts 0, 3, 7 a row at position 5 skips 7 and lands in group 1.
				int group = groupStarts.size() - 1;
				while (groupStarts.get(group) > cursor.getPosition()) {
					group--;
				}
				return group;
			}
		}
		return -1;
	}

	public void moveCursorToChild(int group, int child) {
		cursor.moveToPosition(groupStarts.get(group) + child);
	}

	public int getGroupCount() {
		return groupStarts.size();
	}

	public int getChildrenCount(int group) {
		// A group ends where the next begins, the last at the cursor's count: starts 0, 3, 7 over
		// 9 rows give 3, 4 and 2 children.
		int end = group + 1 < groupStarts.size() ? groupStarts.get(group + 1) : cursor.getCount();
		return end - groupStarts.get(group);
	}

	public Object getGroup(int group) {
		return groupStarts.get(group);
	}

	public Object getChild(int group, int child) {
		return groupStarts.get(group) + child;
	}

	public long getGroupId(int group) {
		return group;
	}

	public long getChildId(int group, int child) {
		// The position is saved and restored so asking for an id doesn't move the cursor for other
		// code.
		int position = cursor.getPosition();
		moveCursorToChild(group, child);
		long id = cursor.getLong(idColumn);
		cursor.moveToPosition(position);
		return id;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.history_header, parent, false);
		}
		int position = cursor.getPosition();
		// Reads the date of the group's first row; all its rows share that day.
		cursor.moveToPosition(groupStarts.get(group));
		Date date = new Date(cursor.getLong(dateColumn));
		cursor.moveToPosition(position);
		((TextView) view.findViewById(R.id.date)).setText(DateFormat.getDateFormat(context).format(date));
		view.setTag(R.layout.history_header, group);
		view.setTag(R.layout.download_item, -1);
		return view;
	}

	public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
		}
		int position = cursor.getPosition();
		moveCursorToChild(group, child);
		int status = cursor.getInt(statusColumn);
		long total = cursor.getLong(totalColumn);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
		progress.setVisibility(DownloadContract.isStatusCompleted(status) ? View.GONE : View.VISIBLE);
		// Percentage from the byte counts in long arithmetic: 250 of 1000 bytes gives 25; a total
		// of 0 or the column's default -1 gives 0.
		progress.setProgress(total > 0 ? (int) (cursor.getLong(currentColumn) * 100 / total) : 0);
		((TextView) view.findViewById(R.id.download_title)).setText(cursor.getString(titleColumn));
		((TextView) view.findViewById(R.id.download_status)).setText(DownloadContract.isStatusSuccess(status)
				? R.string.download_complete
				: DownloadContract.isStatusError(status) ? R.string.download_failed : R.string.download_running);
		cursor.moveToPosition(position);
		view.setTag(R.layout.history_header, group);
		view.setTag(R.layout.download_item, child);
		return view;
	}

	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
