/*
 * Exercises Main, the browser screen. With a connected network it loads the mobile YouTube home in
 * a WebView, shows a ProgressDialog and starts DownloadService. Without one it shows only a
 * DeleteDialog warning whose buttons open Wi-Fi settings or DownloadPage and then finish. Searches
 * become encoded results URLs, vnd.youtube links go to IntentChoiceActivity, and menu items and
 * header buttons open library, feedback, share, settings and info screens. AppNotifier URLs load
 * in the WebView until destroy unregisters it, and a badge shows unfinished downloads from
 * DownloadContract or from a broadcast count.
 */
package com.as.ytb.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.as.ytb.downloader.providers.DownloadContract;
import com.as.ytb.downloader.providers.DownloadPage;
import com.as.ytb.downloader.providers.DownloadService;
import com.as.ytb.downloader.ui.DeleteDialog;
import com.as.ytb.downloader.ui.InfoDialog;
import com.as.ytb.downloader.ui.MoreMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<Main> controller;
	private Main main;

	/**
	 * Builds and sets up a fresh Main, then idles so that posted work such as the home page load
	 * and the dialogs has run.
	 */
	private void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView web() {
		return (WebView) main.findViewById(R.id.WebView01);
	}

	private String url() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private String nextClass() {
		return next().getComponent().getClassName();
	}

	/**
	 * Clicks a button in the latest dialog, idles, then returns the latest dialog again, which may
	 * be a new one the click opened.
	 */
	private Dialog press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void onlineLoadsHomeWithLoadingDialogAndStartsService() {
		start();
		assertEquals("http://m.youtube.com", url());
		// Saved passwords must be turned off in the WebView settings.
		assertFalse(web().getSettings().getSavePassword());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Reading the recorded service start also consumes it; the offline test relies on nothing
		// being recorded.
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void offlineShowsOnlyTheWarningWhoseButtonsOpenWifiOrDownloads() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network Main never sets up the WebView, so web() is null, and the service
		// is not started.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertNull(web());
		assertNull(shadowOf(main.getApplication()).getNextStartedService());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof DeleteDialog);
		assertEquals(app.getString(R.string.dialog_message_check_newwork), text(warning, R.id.btn_summary));
		// On the offline warning, btn_delete is the Wi-Fi settings action and btn_cancel opens
		// DownloadPage; both finish Main.
		press(R.id.btn_delete);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
		assertTrue(main.isFinishing());

		// A network that exists but is DISCONNECTED also counts as offline, so the same warning
		// appears again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		start();
		press(R.id.btn_cancel);
		assertEquals(DownloadPage.class.getName(), nextClass());
		assertTrue(main.isFinishing());
	}

	@Test
	public void searchLoadsEncodedQueryAndRevealsPageWhenLoaded() {
		start();
		EditText field = (EditText) main.findViewById(R.id.editTextSearch);
		View go = main.findViewById(R.id.imgeViewSearch);
		shadowOf(main).setCurrentFocus(field);
		go.performClick();
		// Empty text and the hint text are both ignored, so neither click moves away from the home
		// URL.
		field.setText(main.getString(R.string.search_hint));
		go.performClick();
		assertEquals("http://m.youtube.com", url());

		field.setText("cats & dogs");
		go.performClick();
		// For "cats & dogs" the space becomes %20 and the ampersand %26, not plus signs, inside
		// fixed client, gl, hl and submit parameters.
		assertEquals("http://m.youtube.com/results?client=mv-google&gl=US&hl=en&q=cats%20%26%20dogs&submit=Search",
				url());
		// The page stays invisible while loading. onPageFinished makes it visible and dismisses
		// the loading dialog.
		assertEquals(View.INVISIBLE, web().getVisibility());
		shadowOf(web()).getWebViewClient().onPageFinished(web(), url());
		idle();
		assertEquals(View.VISIBLE, web().getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void youtubeLinksOpenTheChoiceOthersLoadInPlace() {
		start();
		WebViewClient client = shadowOf(web()).getWebViewClient();
		// Returning true keeps the WebView from loading the link; the full vnd.youtube URI becomes
		// the intent data. An http watch URL returns false, loads in place and starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web(), "vnd.youtube:abc123"));
		Intent choice = next();
		assertEquals(IntentChoiceActivity.class.getName(), choice.getComponent().getClassName());
		assertEquals(Uri.parse("vnd.youtube:abc123"), choice.getData());
		assertFalse(client.shouldOverrideUrlLoading(web(), "http://m.youtube.com/watch?v=abc123"));
		assertNull(next());
	}

	@Test
	public void menuOpensLibraryChoosersAndMoreDialog() {
		start();
		web().loadUrl("http://m.youtube.com/watch?v=x");
		// Item 0 goes back to the home URL and clears the back history. Items 1 and 2 open
		// LibraryActivity with flag "favorite" or "history".
		shadowOf(main).clickMenuItem(0);
		assertEquals("http://m.youtube.com", url());
		assertTrue(shadowOf(web()).wasClearHistoryCalled());
		shadowOf(main).clickMenuItem(1);
		assertEquals("favorite", next().getStringExtra("flag"));
		shadowOf(main).clickMenuItem(2);
		Intent history = next();
		assertEquals(LibraryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("history", history.getStringExtra("flag"));

		shadowOf(main).clickMenuItem(3);
		// Item 3 starts a chooser wrapping an ACTION_SENDTO mailto intent with a fixed subject;
		// item 4 wraps ACTION_SEND carrying share_body.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("YouTube Downloader 1.0.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(main).clickMenuItem(4);
		Intent share = next();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		share = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(main).clickMenuItem(5);
		// Item 5 opens MoreMenuDialog on each press. Its settings button starts YoutubeSettings,
		// and its other two buttons replace it with an InfoDialog showing the license or the help
		// text.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoreMenuDialog);
		press(R.id.btn_setting);
		assertEquals(YoutubeSettings.class.getName(), nextClass());
		shadowOf(main).clickMenuItem(5);
		Dialog info = press(R.id.btn_eula);
		assertTrue(info instanceof InfoDialog);
		assertEquals(app.getString(R.string.app_name), text(info, R.id.tv_title));
		assertEquals(app.getString(R.string.license), text(info, R.id.tv_summary));
		shadowOf(main).clickMenuItem(5);
		info = press(R.id.btn_help);
		assertEquals(app.getString(R.string.help_title), text(info, R.id.tv_title));
		assertEquals(app.getString(R.string.help), text(info, R.id.tv_summary));
	}

	@Test
	public void buttonsAndNotifierOpenTheirPages() {
		// Removes any observers already on the singleton, so the zero count after destroy reflects
		// only what Main registered and removed.
		AppNotifier.getInstance().deleteObservers();
		start();
		main.findViewById(R.id.btn_top_app).performClick();
		Intent partner = next();
		assertEquals(Intent.ACTION_VIEW, partner.getAction());
		assertEquals("http://www.partner-apps.example/", partner.getDataString());
		main.findViewById(R.id.btn_mydownload).performClick();
		assertEquals(DownloadPage.class.getName(), nextClass());
		// While Main is alive, a URL posted through AppNotifier loads in its WebView.
		AppNotifier.getInstance().notifyUrl("http://m.youtube.com/watch?v=n");
		assertEquals("http://m.youtube.com/watch?v=n", url());
		controller.pause().stop().destroy();
		assertEquals(0, AppNotifier.getInstance().countObservers());
	}

	@Test
	public void badgeShowsUnfinishedDownloadsAndHidesAtZero() {
		ContentResolver resolver = app.getContentResolver();
		DownloadContract.addDownload(resolver, "http://h/1", "one", null, null, "video/mp4", null, null, "v1");
		start();
		// The badge is the second child of the download button's parent.
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.btn_mydownload).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// A download added while Main is paused is counted on resume, so the badge reads 2.
		controller.pause();
		DownloadContract.addDownload(resolver, "http://h/2", "two", null, null, "video/mp4", null, null, "v2");
		controller.resume();
		idle();
		assertEquals("2", badge.getText().toString());
		// A broadcast's "count" extra overrides the badge to 5. A broadcast without the extra
		// hides it, as a count of zero does.
		app.sendBroadcast(new Intent("com.youtubedownload.download").putExtra("count", 5));
		idle();
		assertEquals("5", badge.getText().toString());
		app.sendBroadcast(new Intent("com.youtubedownload.download"));
		idle();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
