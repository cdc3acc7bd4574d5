/*
 * Inflates each layout resource on its own and checks that every view ID the screens look up is
 * present with the expected widget type. A missing ID makes findViewById return null, which
 * isInstance rejects, so both absence and a wrong type fail the test. The helpers share one root:
 * each call to inflate replaces it, and has checks the most recently inflated layout.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * The most recently inflated layout; has and buttons search only this tree.
	 */
	private View root;

	/**
	 * The failure message is the ID's resource entry name, so a failing check names the view. A
	 * null view fails because isInstance(null) is false.
	 */
	private void has(int id, Class<?> type) {
		View view = root.findViewById(id);
		assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(view));
	}

	private void inflate(int layout) {
		// With a null parent the root's layout params are dropped, but the whole view tree is
		// built, which is all these lookups need.
		root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	/**
	 * Inflates the layout and checks that each ID is a Button. root stays on this layout, so a has
	 * call right after it checks the same layout.
	 */
	private void buttons(int layout, int... ids) {
		inflate(layout);
		for (int id : ids) {
			has(id, Button.class);
		}
	}

	@Test
	public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
		inflate(R.layout.home);
		has(R.id.WebView01, WebView.class);
		has(R.id.editTextSearch, EditText.class);
		has(R.id.imgeViewSearch, Button.class);
		has(R.id.btn_mydownload, ImageView.class);
		has(R.id.btn_top_app, ImageView.class);
		inflate(R.layout.guide);
		has(R.id.viewpager, ViewPager.class);
		has(R.id.ll, LinearLayout.class);
		// The dot row must hold at least three ImageView children; an index past the last child
		// gives null and fails instanceof.
		for (int i = 0; i < 3; i++) {
			assertTrue(((LinearLayout) root.findViewById(R.id.ll)).getChildAt(i) instanceof ImageView);
		}
		// The first two guide pages only need to inflate without error; only the third must
		// contain the start control.
		inflate(R.layout.guide_one);
		inflate(R.layout.guide_two);
		inflate(R.layout.guide_three);
		has(R.id.iv_start_weibo, ImageView.class);
		inflate(R.layout.histroy);
		has(R.id.title, TextView.class);
		has(R.id.ListView01, ListView.class);
		// Any view type is accepted here; only the view's presence matters.
		has(R.id.empty, View.class);
		has(R.id.iv_back, ImageView.class);
		has(R.id.iv_remove, ImageView.class);
		inflate(R.layout.library_item);
		has(R.id.ImageViewThumbnail, ImageView.class);
		has(R.id.TextViewName, TextView.class);
		has(R.id.TextViewArtist, TextView.class);
		has(R.id.ImageViewFavorite, Button.class);
		inflate(R.layout.downloads_page);
		has(R.id.iv_back, ImageView.class);
		has(R.id.iv_remove, ImageView.class);
		// The list uses the framework ID android.R.id.list rather than an app ID.
		has(android.R.id.list, ExpandableListView.class);
		has(R.id.empty, View.class);
		has(R.id.LinearLayoutBottonMenu, LinearLayout.class);
		has(R.id.rl_cancel_all_download, RelativeLayout.class);
		has(R.id.rl_clear_list, RelativeLayout.class);
		inflate(R.layout.dialog_download_failed);
		has(R.id.title, TextView.class);
		has(R.id.summary, TextView.class);
		has(R.id.btn_yes, Button.class);
		inflate(R.layout.dialog_elua_and_help);
		has(R.id.tv_title, TextView.class);
		has(R.id.tv_summary, TextView.class);
		has(R.id.btn_confirm, Button.class);
		buttons(R.layout.intentchoice, R.id.btn_play, R.id.btn_download, R.id.btn_add_favorite);
		buttons(R.layout.dialog_delete, R.id.btn_title, R.id.btn_summary, R.id.btn_delete, R.id.btn_cancel);
		// The title check that follows applies to dialog_download_cancel, because buttons left
		// root on that layout.
		buttons(R.layout.dialog_download_cancel, R.id.btn_cancel);
		has(R.id.title, TextView.class);
		buttons(R.layout.dialog_download_success, R.id.btn_open, R.id.btn_savetomp3, R.id.btn_retry,
				R.id.btn_clearfromlist, R.id.btn_delete);
		has(R.id.title, TextView.class);
		buttons(R.layout.dialog_download_unsuccess, R.id.btn_retry, R.id.btn_clearfromlist);
		has(R.id.title, TextView.class);
		buttons(R.layout.dialog_favorite, R.id.btn_play, R.id.btn_download, R.id.btn_delete);
		buttons(R.layout.dialog_history, R.id.btn_play, R.id.btn_download, R.id.btn_add_favorite, R.id.btn_delete);
		buttons(R.layout.dialog_meun_more, R.id.btn_setting, R.id.btn_eula, R.id.btn_help);
	}
}
