/*
 * Shows downloads as an expandable list backed by one managed cursor over
 * DownloadContract.contentUri, newest lastmod first, with a DownloadListAdapter grouping the rows.
 * Most actions move that same cursor to a row and read columns from it. For that reason the
 * selected group and child are saved on a long click and re-applied before a dialog's result is
 * acted on. Dialogs report their outcome as messages to a shared Handler, which dispatches to
 * delete, reset, cancel, clear or broadcast steps. On resume, completed rows whose file is gone
 * are removed, and the remove button toggles an edit mode whose bottom menu offers cancel-all and
 * clear-list.
 */
package com.as.ytb.downloader.providers;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.as.ytb.downloader.Main;
import com.as.ytb.downloader.R;
import com.as.ytb.downloader.ViewActivity;
import com.as.ytb.downloader.a.AppSettings;
import com.as.ytb.downloader.ui.DeleteDialog;
import com.as.ytb.downloader.ui.DownloadStatusDialog;

import java.io.File;

/**
 * Activity to show the history of downloads.
 * 
 */
public class DownloadPage extends ExpandableListActivity {

    /**
     * Created only after the query succeeds; it stays null when the cursor is missing or closed.
     */
    private DownloadListAdapter adapter;
    private ExpandableListView listView;

    private ImageView removeButton;
    private ImageView backButton;
    private LinearLayout bottomMenu;
    private RelativeLayout cancelAllButton;
    private RelativeLayout clearListButton;
    
    /**
     * True while the bottom menu with cancel-all and clear-list is shown; only enterEditMode and
     * exitEditMode change it.
     */
    private boolean inEditMode=false;
    
    private AppSettings settings;

    /**
     * Shared by the adapter and by every handler here; methods move it freely, so each action
     * positions it again before reading.
     */
    private Cursor cursor;

    /**
     * Column indices are resolved once in onCreate and reused for every row read from the cursor.
     */
    private int statusColumn;
    private int idColumn;
    private int titleColumn;
    private int dataColumn;
    
    /**
     * Group and child of the last long-clicked download; they are kept because the counting and
     * pruning loops move the cursor before a dialog answers.
     */
    private int selectedGroup=0;
    private int selectedChild=0;
    /**
     * Watches one in-progress download at a time; it is replaced on each long click and
     * unregistered in onPause.
     */
    private ContentObserver contentObserver;
    /**
     * Built by prepareSaveIntent from the current cursor row just before playDownload broadcasts
     * it.
     */
    private Intent saveIntent;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloads_page);           
        setTitle(getText(R.string.download_title));
        
        // Used only by handler message 83, which stores msg.arg1 as an interval.
        settings = new AppSettings(this);

		// Views must be found before setListeners attaches click listeners to them.
		initViews();
		setListeners();
		
        listView = (ExpandableListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));

        // The projection must include every name later read with getColumnIndexOrThrow, such as
        // status, _data, visibility and notificationpackage, or those reads throw.
        cursor = this.managedQuery(DownloadContract.contentUri,
                new String[] { "_id", "title",
                "status", "total_bytes",
                "current_bytes", "description",
                "notificationpackage", "lastmod", 
                "visibility", "_data", "vid", "mimetype"}, null, null, "lastmod DESC");

        // Without a cursor the page stays empty and the adapter and column indices remain unset;
        // onResume and the menu callbacks check the cursor before using it.
        if (cursor == null || cursor.isClosed()) {
 
            return;
        }

        statusColumn = cursor.getColumnIndexOrThrow("status");
        idColumn = cursor.getColumnIndexOrThrow("_id");
        titleColumn = cursor.getColumnIndexOrThrow("title");
        dataColumn = cursor.getColumnIndexOrThrow("_data");

        adapter = new DownloadListAdapter(this, cursor,
                cursor.getColumnIndexOrThrow("lastmod"));
        setListAdapter(adapter);

        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        listView.setOnItemLongClickListener(itemLongClickListener);
        
        // try to expand selected download
        Intent intent = getIntent();
        try {
            int position = 0;
            // An intent URI ending in a row id selects the group to open; findGroupPosition
            // returns 0 when the id is not listed, and it may also show an error dialog for a
            // failed download.
            if (intent != null && intent.getData() != null) {
                position = findGroupPosition(ContentUris.parseId(intent
                        .getData()));
            }
            // expand the first or the selected item
            if (adapter.getGroupCount() > position) {
                final int groupToExpand = position;
                // Expansion is posted to run on a later turn of the UI thread, so the group count
                // is checked again at that point.
                listView.post(new Runnable() {
                    public void run() {
                        if (adapter.getGroupCount() > groupToExpand) {
                            listView.expandGroup(groupToExpand);
                        }
                    }
                });
            }
        } catch (Exception ex) {
          
        }

    }

	private void initViews()
	{
		removeButton=(ImageView)findViewById(R.id.iv_remove);
		backButton=(ImageView)findViewById(R.id.iv_back);
		
		bottomMenu=(LinearLayout)findViewById(R.id.LinearLayoutBottonMenu);
		cancelAllButton=(RelativeLayout)findViewById(R.id.rl_cancel_all_download);
		clearListButton=(RelativeLayout)findViewById(R.id.rl_clear_list);
	}
	
	private void setListeners()
	{
		removeButton.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
		cancelAllButton.setOnClickListener(buttonClickListener);
		clearListButton.setOnClickListener(buttonClickListener);	
	}

	/**
	 * Called by the remove button; each call swaps the button icon and the bottom menu's
	 * visibility together.
	 */
	private void toggleEditMode()
	{
		if(inEditMode)exitEditMode();
		else{
			enterEditMode();
		}
		
	}
	
	private void exitEditMode()
	{
		removeButton.setImageResource(R.drawable.btn_remove);
		bottomMenu.setVisibility(View.GONE);
		inEditMode=false;
	}
	
	private void enterEditMode()
	{
		removeButton.setImageResource(R.drawable.btn_cancel_remove);
		bottomMenu.setVisibility(View.VISIBLE);
		inEditMode=true;
	}
	private void onCancelAllClicked()
	{
		confirmCancelAll();
	}
	
	private void onClearListClicked()
	{
		showClearDialog();
	}
	
	
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // walk through the rows of data, collecting completed downloads
        // whose file no longer exists
        String whereClause = null;
        // Only completed rows are checked, and for those the _data path must still exist on disk.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int status = cursor.getInt(statusColumn);
            if (DownloadContract.isStatusCompleted(status)) {
                // rows without a data path are kept
                int indexOfColumnData = cursor.getColumnIndexOrThrow("_data");
                String path=cursor.getString(indexOfColumnData);
                if (path != null && !new File(path).exists())
                {
                    long id = cursor.getLong(idColumn);
                    if (whereClause == null) {
                        // Ids are OR-joined into one clause; rows 4 and 9 give _id = '4' OR _id =
                        // '9', which are deleted in a single call.
                        whereClause = "_id = '" + id + "'";
                    } else {
                        whereClause = whereClause + " OR _id = '"
                                + id + "'";
                    }
                }
            }
        }
        // Nothing is deleted when no completed file is missing.
        if (whereClause != null) {
            getContentResolver().delete(DownloadContract.contentUri, whereClause, null);
        }

    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated without a cursor, and in that case onPrepareOptionsMenu returns
        // false.
        if (cursor != null) {
            getMenuInflater().inflate(R.menu.downloadhistory,menu);
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cursor == null) {
            return false;
        }

        // Both counts walk the whole cursor and leave it past the last row.
        boolean haveCancelable = countCancelable() > 0;
        menu.findItem(R.id.download_menu_cancel_all).setEnabled(haveCancelable);

        boolean haveFinished = countCompleted() > 0;
        menu.findItem(R.id.download_menu_clear_all).setEnabled(haveFinished);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_menu_clear_all:
                showClearDialog();
                break;
            case R.id.download_menu_cancel_all:
                confirmCancelAll();
                break;
        }
        return true;
    }

    /**
     * Removes one row through its id-suffixed URI rather than through a selection.
     */
    private void deleteById(long id) {
        getContentResolver().delete(ContentUris.withAppendedId(DownloadContract.contentUri, id), null, null);
    }

    /**
     * Unregisters the download observer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The observer is not registered again on resume; a new one is created only by the next
        // long click on a running download.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Acts on the row under the cursor: when Main.enabled is set it broadcasts the save intent to
     * the row's notification package, otherwise it opens ViewActivity in a new task.
     */
    private void playDownload()
    {
    	prepareSaveIntent();
    	if(Main.enabled)
    	{
    		
    		sendBroadcast(this.saveIntent);
    	}else{
    		
    		Intent play = new Intent(this, ViewActivity.class);
    		play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			play.putExtra("video_url", "zn");
			startActivity(play);
    	}
    }
    /**
     * Action codes arrive through handler message 54, and the cursor is first moved back to the
     * saved selection: 50 plays, 51 and 52 delete the row, 53 resets it, 48 hides its notification
     * and broadcasts a click action, and 49 asks for confirmation.
     */
    private void onDialogAction(int action) {
       
        adapter.moveCursorToChild(selectedGroup, selectedChild);
       switch (action) {
	       case 50:
	    	   playDownload();
	           break;
	       case 51:
	       case 52:
	           deleteById(cursor.getLong(idColumn));
	           break;
	       case 53:
	           deleteRecord(cursor.getLong(idColumn));
	           break;
	       case 48:
	    	   hideNotification();
	           sendDownloadAction(false);
	           break;
	       case 49:
	    	   
	    	   // The dialog receives the handler and code 80, and handler message 80 is the case
	    	   // that re-selects the saved row and broadcasts ACTION_DELETE for it.
	    	   DeleteDialog dialog = new DeleteDialog(this, R.style.Dialog,getString(R.string.download_delete),cursor.getString(titleColumn),handler,80,-1);
	    	   try{
	    	   dialog.show();
	    	   }catch(Exception ex)
	    	   {}
	           break;
       }

   }

    /**
     * Shows a file error dialog; confirming it resets the download with the given ID.
     * 
     * @param message the error message to display
     * @param id the ID of the download
     */
    private void showErrorDialog(String message, final long id) {
    	final Dialog dialog = new Dialog(this,R.style.Dialog);
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_failed, null);
		dialog.setContentView(view);
		final Button button=(Button)view.findViewById(R.id.btn_yes);
		TextView titleView=(TextView)view.findViewById(R.id.title);
		TextView summaryView=(TextView)view.findViewById(R.id.summary);
		titleView.setText(R.string.download_file_error_dlg_title);
		summaryView.setText(message);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteRecord(id);
				dialog.cancel();
			}

		});
        
		// Any exception from show is swallowed, which leaves no dialog and no reset.
		try{
			dialog.show();
			}catch(Exception ex)
			{
				
			}
    }

    /**
     * Shows the adapter's error text for the given status; its button only closes the dialog.
     */
    private void showFailedDialog(int status) {
    	final Dialog dialog = new Dialog(this,R.style.Dialog);
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_failed, null);
		dialog.setContentView(view);
		final Button button=(Button)view.findViewById(R.id.btn_yes);
		TextView titleView=(TextView)view.findViewById(R.id.title);
		TextView summaryView=(TextView)view.findViewById(R.id.summary);
		titleView.setText(R.string.download_failed_generic_dlg_title
	            );
		summaryView.setText(DownloadListAdapter.getErrorText(status));
		
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
        
		try{dialog.show();
		}catch(Exception ex)
		{}
    }

    /**
     * Resets the download with the given ID.
     * 
     * @param id the ID of the download
     */
    private void deleteRecord(long id) {
        DownloadContract.resetDownload(getContentResolver(), id);
    }

    /**
     * Called when "clear all" is selected; confirm and then clear all completed downloads.
     */
    private void showClearDialog() {

    	// The dialog receives code 81, which the handler handles by clearing finished downloads
    	// and leaving edit mode.
    	DeleteDialog dialog = new DeleteDialog(this,R.style.Dialog,getString(R.string.download_clear_dlg_title),getString(R.string.download_clear_dlg_msg),handler,81,-1);
    	   try{
    	   dialog.show();
    	   }catch(Exception ex)
    	   {}
       

    }

    /**
     * Counts rows whose status is not completed; the count is 0 when there is no cursor.
     */
    private int countCancelable() {
        int total = 0;
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(statusColumn);
                if (!DownloadContract.isStatusCompleted(status)) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Its only caller checks for a cursor first; an empty cursor gives 0 because moveToFirst
     * fails.
     */
    private int countCompleted() {
        int total = 0;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int status = cursor.getInt(statusColumn);
                if (DownloadContract.isStatusCompleted(status)) {
                    total++;
                }
                cursor.moveToNext();
            }
        }
        return total;
    }

    /**
     * Called when "cancel all" is selected; confirm and then cancel all running downloads.
     */
    private void confirmCancelAll() {
        // With no cancelable rows nothing happens, a single row is cancelled at once, and two or
        // more are confirmed first; for example, 3 rows put 3 into the dialog message, and the
        // dialog receives code 82.
        int total = countCancelable();

        if (total == 0) {
            return;
        }

        if (total == 1) {

            // A single download is cancelled without asking, and edit mode is left unchanged.
            cancelAll();
            return;
        }

        String msg = getString(R.string.download_cancel_dlg_msg, total);
       
        
        DeleteDialog dialog = new DeleteDialog(this,R.style.Dialog,getString(R.string.download_cancel_dlg_title),msg,handler,82,-1);
        try{
     	   dialog.show();
        }catch(Exception ex){}
    }

    private void cancelAll() {
        DownloadContract.deleteInProgressDownloads(getContentResolver());
    }

    private void clearAll() {
        DownloadContract.deleteFinishedDownloads(getContentResolver());
    }

    /**
     * Broadcasts an action for the selected download entry to its notification package.
     */
    private void sendDownloadAction(boolean restart) {

        // Reads the row under the cursor, so callers must position the cursor first.
        int column = cursor.getColumnIndexOrThrow("notificationpackage");
        String packageName = cursor.getString(column);

        // When restart is true it sends ACTION_DELETE, otherwise the notification-clicked action;
        // both carry the row's id URI and are limited to the row's package.
        Intent manageIntent = new Intent( restart ? Intent.ACTION_DELETE: "com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED");
        manageIntent.setData(ContentUris.withAppendedId(DownloadContract.contentUri, cursor.getLong(idColumn)));
        manageIntent.setPackage(packageName);
        sendBroadcast(manageIntent);
    }
    
    
    private void prepareSaveIntent()
    {

        int column = cursor.getColumnIndexOrThrow("notificationpackage");
        String packageName = cursor.getString(column);

        // The intent targets the row's notification package and carries the row's id URI as its
        // data.
        saveIntent = new Intent("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE");
        Uri uri=ContentUris.withAppendedId(DownloadContract.contentUri, cursor.getLong(idColumn));
        saveIntent.setData(uri);
        saveIntent.setPackage(packageName);
        
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

       
        // The cursor is moved to the clicked child before any column is read.
        adapter.moveCursorToChild(groupPosition, childPosition);
        
        hideNotification();
        // Successful downloads broadcast the click action; other rows go through findGroupPosition
        // only for its error dialog, and its result is ignored.
        if (DownloadContract.isStatusSuccess(cursor.getInt(statusColumn))) {
            sendDownloadAction(false);
        } else {
            findGroupPosition(id);
        }
        return true;
    }

    /**
     * Hides the notification of the selected download once it is completed and its visibility is 1.
     */
    private void hideNotification() {
       
        int status = cursor.getInt(statusColumn);
        int indexOfColumnVisibility = cursor.getColumnIndexOrThrow("visibility");
        int visibility = cursor.getInt(indexOfColumnVisibility);

        // Only a completed row with visibility 1 is set to 0; every other row is left unchanged.
        if (DownloadContract.isStatusCompleted(status) && visibility == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            getContentResolver().update(ContentUris.withAppendedId(DownloadContract.contentUri, cursor.getLong(idColumn)), values, null, null);
        }

    }

    /**
     * Find the list position of the given ID. Also shows an error dialog if the download failed.
     * 
     * @param id the item ID
     * @return the position, or 0 if not found
     */
    int findGroupPosition(long id) {
        int groupPosition = adapter.getGroupPositionForId(id);
        // The adapter reports an id that is not listed as -1, which is mapped to the first group.
        if (groupPosition == -1) {
            groupPosition = 0;
        } else {
            // The status is read from the cursor's current row after the adapter lookup.
            int status = cursor.getInt(statusColumn);
            if (DownloadContract.isStatusError(status)) {
                switch (status) {
                    
                    // Status 492 gets a file error dialog naming the title, or a placeholder name
                    // when the title is empty; any other error status gets the generic failure
                    // dialog.
                    case 492:
                        String filename = cursor.getString(titleColumn);
                        if (filename == null || filename.length() == 0) {
                            filename = getString(R.string.download_unknown_filename);
                        }
                        String msg = getString(R.string.download_file_error_dlg_msg, filename);
                        showErrorDialog(msg, id);
                        break;
                    default:
                        showFailedDialog(status);
                        break;
                }
            }
        }
        return groupPosition;
    }
    
    /**
     * Receives dialog results by msg.what: 54 forwards arg1 to onDialogAction, 80 re-selects the
     * saved row and broadcasts ACTION_DELETE, 81 clears and 82 cancels before leaving edit mode,
     * and 83 stores arg1 in the settings.
     */
    final private Handler handler = new Handler()
    {
    	
    	public void handleMessage(Message msg) {
    		switch(msg.what)
    		{
    		 case 54:
 				onDialogAction(msg.arg1);
 				break;
 			case 80:
 				adapter.moveCursorToChild(selectedGroup, selectedChild);
 				sendDownloadAction(true);
 				break;
 			case 81:
 				clearAll();
 				exitEditMode();
 				break;
 			case 82:
 				cancelAll();
 				exitEditMode();
 				break;
 			case 83:
 				settings.setVungleAdInterval(msg.arg1);
 				break;
			
    		}
    	}
    };

 private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,  int position, long id) {
            boolean handled = true;
            // Each row carries its group and child indices as view tags; a child of -1 marks a
            // group header, for which the listener returns false.
            int group = (Integer) view.getTag(R.layout.history_header);
            int child = (Integer) view.getTag(R.layout.download_item);
            if (-1 != child) {
                selectedGroup = group; 
                selectedChild = child;
               
                if (cursor != null) {
                   
                	adapter.moveCursorToChild(group, child);
                    Dialog dialog=null;
                    // The status picks the dialog mode: 1 for success, 2 for error and 0
                    // otherwise, and each dialog gets the handler to report its result.
                    int status = cursor.getInt(statusColumn);
                    if (DownloadContract.isStatusSuccess(status)) {
                    	dialog = new DownloadStatusDialog(DownloadPage.this,handler,1,cursor.getString(titleColumn));
                    } else if (DownloadContract.isStatusError(status)) {
                    	dialog = new DownloadStatusDialog(DownloadPage.this,handler,2,cursor.getString(titleColumn));
                    } else {
                        // In any other case observe the current download state
                        Uri downloadUri = ContentUris.withAppendedId(DownloadContract.contentUri, cursor.getLong(idColumn));
                        // Only one download is observed at a time; the previous observer is
                        // removed before a new one is registered for this row's URI alone, without
                        // descendants.
                        if (contentObserver != null) {
                            getContentResolver().unregisterContentObserver(contentObserver);
                        }
						contentObserver = new DownloadObserver(downloadUri);
						getContentResolver().registerContentObserver(downloadUri, false,
								contentObserver);
                         dialog = new DownloadStatusDialog(DownloadPage.this,handler,0,cursor.getString(titleColumn));
                    }
                    try{
                    dialog.show();
                    }catch(Exception ex)
                    {}
                }
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };

    
    /**
     * Content observer that watches a single download and unregisters itself once it has succeeded.
     */
    private class DownloadObserver extends ContentObserver {

        /**
         * Changes made through this observer itself are ignored.
         */
        public boolean deliverSelfNotifications() {
            return false;
        }

        private final Uri observedUri;

        public DownloadObserver(Uri uri) {
            // The Handler binds to the thread that creates the observer, which is the UI thread of
            // the long-click listener, so onChange runs there.
            super(new Handler());
            observedUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;
            try {
                // Query the current status of the observed download.
                cursor = getContentResolver().query(observedUri,new String[] { "status"}, null, null, null);
                // Finished means the row exists and reports success; a missing row or any other
                // status keeps the observer registered.
                boolean isFinished = cursor != null && cursor.moveToFirst() && DownloadContract.isStatusSuccess(cursor.getInt(0));

                // Once finished, unregisters itself.
                if (isFinished) {
                    // Unregisters the activity's current observer field, which is this instance
                    // unless a later long click has replaced it.
                    getContentResolver().unregisterContentObserver(contentObserver);
                    listView.post(new Runnable() {
                        public void run() {
                          
                        }
                    });
                }
            } catch (IllegalStateException ex) {
               // cursor isn't valid
            } finally {
            	// The status cursor is closed on every path, including after an
            	// IllegalStateException.
            	if (cursor != null) {
	            	cursor.close();
	            }
            }
        }
    }
    
    
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			// Dispatches the four header and bottom-menu buttons wired in setListeners; any other
			// id is ignored.
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_remove:
				toggleEditMode();
				break;
			case R.id.rl_cancel_all_download:
				onCancelAllClicked();
				break;
			case R.id.rl_clear_list:
				onClearListClicked();
				break;
			
				
			
			default:
				break;
			}
		}
	};
}
