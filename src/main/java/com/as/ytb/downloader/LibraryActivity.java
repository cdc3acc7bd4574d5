/*
 * Shows either the history list or the favorites list, chosen by the "flag" extra: "favorite"
 * selects favorites and any other value selects history. onResume reloads the chosen list from
 * HistoryTable and builds a new adapter each time. Tapping a row opens a FavoriteDialog or
 * HistoryDialog, and the remove icon opens a DeleteDialog. All three dialogs are given
 * messageHandler, which handles code 22 (delete the tapped row), 23 (toggle favorite on the tapped
 * history row) and 24 (clear the whole list). selectedIndex connects the tapped row to those later
 * messages. When the activity is destroyed, HistoryTable.deleteUnused is called on the content
 * resolver.
 */
package com.as.ytb.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.as.ytb.downloader.adapter.LibraryAdapter;
import com.as.ytb.downloader.a.HistoryTable;
import com.as.ytb.downloader.ui.DeleteDialog;
import com.as.ytb.downloader.ui.FavoriteDialog;
import com.as.ytb.downloader.ui.HistoryDialog;

import java.util.List;

public class LibraryActivity extends Activity {
	private HistoryTable historyTable;
	private List<YoutubeApi.VideoInfo> historyItems;
	private List<YoutubeApi.VideoInfo> favoriteItems;
	private ListView listView;
	private LibraryAdapter listAdapter;
	private ImageView removeButton;
	private ImageView backButton;
	private TextView titleView;
	private String listFlag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag must be read before onResume, because switchList branches on it.
		readFlag();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.histroy);
		bindViews();
		historyTable = new HistoryTable();
		setup();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchList(listFlag);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		HistoryTable.deleteUnused(getContentResolver());		
		super.onDestroy();
	}
	
	private void setup() {
		loadItems();
		bindListeners();
	}

	/**
	 * Fills historyItems early; onResume then reloads whichever list the flag selects.
	 */
	private void loadItems() {
		historyItems = historyTable.getHistoryEntries(getContentResolver());		
	}
	
	/**
	 * Both branches fetch fresh rows and build a new adapter, passing 1 for favorites and 0 for
	 * history. The remove icon is hidden when the list is empty, and the ListView's empty view set
	 * in bindViews shows in its place.
	 */
	private void switchList(String flag) {
		if (flag.equals("favorite")) {
			this.setHeader(
					R.drawable.menu_myfavorite,
					R.string.title_favorite,
					R.drawable.favorite_myfavorite,
					R.drawable.menu_history,
					R.drawable.history_bottom_bt_selected,
					R.drawable.history_bottom_bg);
			
			favoriteItems = historyTable.getFavoriteEntries(getContentResolver());
			
			if (favoriteItems.size() == 0) {
				// Create list adapter
				listAdapter = new LibraryAdapter(LibraryActivity.this, favoriteItems, 1);
				listView.setAdapter(listAdapter);
				removeButton.setVisibility(View.GONE);
			} else {
				removeButton.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listAdapter = new LibraryAdapter(LibraryActivity.this, favoriteItems, 1);
				listView.setAdapter(listAdapter);
			}
		} else {
			this.setHeader(
					R.drawable.menu_history,
					R.string.title_history,
					R.drawable.menu_myfavorite,
					R.drawable.history_history_icon,
					R.drawable.history_bottom_bg,
					R.drawable.history_bottom_bt_selected);
			
			historyItems = historyTable.getHistoryEntries(getContentResolver());	
			
			if (historyItems.size() == 0) {
				// Create list adapter
				listAdapter = new LibraryAdapter(LibraryActivity.this, historyItems, 0);
				listView.setAdapter(listAdapter);
				removeButton.setVisibility(View.GONE);
			} else {
				removeButton.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listAdapter = new LibraryAdapter(LibraryActivity.this, historyItems, 0);
				listView.setAdapter(listAdapter);
			}
		}
	}
	
	private void bindViews() {	
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.ListView01);

		listView.setEmptyView(findViewById(R.id.empty));
		listView.setCacheColorHint(Color.TRANSPARENT);
		backButton = (ImageView) findViewById(R.id.iv_back);
		removeButton = (ImageView) findViewById(R.id.iv_remove);
	}

	private void setHeader(
			int menu1img,
			int title_txt,
			int menu2img,
			int menu3img,
			int bottom_mc3_bg,
			int bottom_mc4_bg) {
		
		titleView.setText(title_txt);
	}
	
	private void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
		backButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Position of the last tapped row. Messages 22 and 23 read it later, so the list must not be
	 * reloaded between the tap and the dialog's reply.
	 */
	private int selectedIndex = 0;
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
			
			Dialog dialog;		
			
			if (listFlag.equals("favorite")) {				
				dialog = new FavoriteDialog(LibraryActivity.this, R.style.Dialog, "favorite",
						favoriteItems, position, messageHandler);
			} else {				
				// Looks up the favorite state so the history dialog can receive it along with the
				// row.
				boolean isFav = HistoryTable.isFavorite(getContentResolver(),
						historyItems.get(position).label);
				dialog = new HistoryDialog(LibraryActivity.this, R.style.Dialog, "history",
						historyItems, position, messageHandler, isFav);
			}

			selectedIndex = position;
			dialog.show();
		}
	};
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				closeActivity();
				break;	
			case R.id.iv_remove:
				confirmRemove();
				break;	
			default:
				break;
			}
		}
	};

	private void closeActivity() {
		finish();
	}

	private void confirmRemove() {
		Dialog deleteDialog = null;
		
		if (listFlag.equals("favorite")) {
			deleteDialog = new DeleteDialog(LibraryActivity.this, R.style.Dialog,
					getString(R.string.dialog_favorite_title),
					getString(R.string.dialog_favorite_summary), 
					messageHandler, 24, -1);
		} else {
			deleteDialog = new DeleteDialog(LibraryActivity.this, R.style.Dialog,
					getString(R.string.dialog_history_title),
					getString(R.string.dialog_history_summary),
					messageHandler, 24, -1);
		}
			
		try {
			deleteDialog.show();
		} catch (Exception e) {}
	}

	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 23:
					toggleFavorite();
					break;
					
				case 24:
					clearList();
					break;

				case 22:					
					// Like switchList, any flag other than "favorite" acts on history.
					if (!listFlag.equals("favorite")) {
						HistoryTable.removeFromHistory(getContentResolver(),
								historyItems.get(selectedIndex).label);
						switchList("history");
					} else {
						HistoryTable.removeFavorite(getContentResolver(),
								favoriteItems.get(selectedIndex).label);
						switchList("favorite");
					}
					break;

				default:
					break;
			}
		}
		
	};

	/**
	 * Always reads from historyItems, so this applies only to rows tapped in the history list. It
	 * does not reload the list.
	 */
	private void toggleFavorite() {
		YoutubeApi.VideoInfo videoInfo = this.historyItems.get(selectedIndex);
		if (HistoryTable.isFavorite(getContentResolver(), videoInfo.label)) {
			HistoryTable.removeFavorite(getContentResolver(), videoInfo.label);
			Toast.makeText(this, "remove from favorite success", Toast.LENGTH_SHORT).show();
		} else {
			HistoryTable.setFavorite(getContentResolver(), videoInfo.label, 1);
			Toast.makeText(this, "add to favorite success", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Clears the flags in the store, then reloads the same list so the view reflects the change.
	 */
	private void clearList() {
		if (listFlag.equals("favorite")) {
			historyTable.clearFavoriteFlags(getContentResolver());
			switchList("favorite");
		} else {
			historyTable.clearHistoryFlags(getContentResolver());
			switchList("history");
		}
	}
	
	private void readFlag() {
		if (getIntent() != null) {			
			listFlag = getIntent().getExtras().getString("flag");			
		}
	}
}
