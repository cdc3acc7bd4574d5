/*
 * Hosts the home screen: a WebView browsing the mobile YouTube site, a search field, a downloads
 * button with a count badge, and a button that opens an external page. The loading dialog, the
 * network-warning dialog, the more-menu dialog and the download broadcast are all given one
 * Handler, and they reach the activity through numbered messages on it. That Handler updates the
 * badge, reveals the WebView, or runs Navigator and AppSettings actions. setupContent must run
 * before anything touches webView or the buttons, because bindViews assigns them only when a
 * network is reported. The activity also observes AppNotifier and loads each URL it publishes.
 */
package com.as.ytb.downloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.as.ytb.downloader.a.Navigator;
import com.as.ytb.downloader.a.NetworkChecker;
import com.as.ytb.downloader.a.AppSettings;
import com.as.ytb.downloader.ui.DeleteDialog;
import com.as.ytb.downloader.ui.MoreMenuDialog;
import com.as.ytb.downloader.providers.DownloadPage;
import com.as.ytb.downloader.providers.DownloadService;
import com.as.ytb.downloader.providers.DownloadContract;
import com.selnenia.adsdk.a_2;
import com.mobile.config.ConfigService;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class Main extends FragmentActivity implements Observer {

	/**
	 * Set in onProgressChanged: true while WebView progress is below 100, false once it reaches
	 * 100.
	 */
	private boolean loading = false;

	public static boolean enabled = true;

	final static Uri feedbackUri = Uri
			.parse("mailto:support@appmail.example");

	static String chooserTitle = "Choose Client";

	private ProgressDialog loadingDialog;
	private WebView webView;

	private EditText searchField;
	private Button searchButton;
	private ImageView downloadsButton;
	private ImageView topAppButton;
	private MoreMenuDialog moreDialog;

	private BadgeView badge;
	private Navigator menuController;
	private AppSettings downloadNotifier;

	/**
	 * Only broadcasts with this action reach receiver. Their count extra is what feeds the badge
	 * through message 23.
	 */
	private final IntentFilter receiverFilter = new IntentFilter(
			"com.youtubedownload.download");

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22: {
				// downloadsButton stays null until bindViews runs, which never happens when the
				// device was offline at start, so the badge is left alone then.
				if (downloadsButton != null) {
					// Recounts unfinished downloads from the content provider. onResume sends this
					// code so the badge is correct after another screen or a missed broadcast.
					ContentResolver resolver = getContentResolver();
					int count = DownloadContract
							.countIncompleteDownloads(resolver);
					updateBadge(count);
				}
			}
				break;
			case 23: {
				if (downloadsButton != null) {
					// Takes the count carried in arg1 by the download broadcast instead of
					// querying the provider again.
					int count = msg.arg1;
					updateBadge(count);
				}
			}
				break;
			case 20: {
				// Sent by onPageFinished while the loading dialog shows. It makes the page visible
				// again after performSearch hid it.
				webView.setVisibility(View.VISIBLE);
				dismissLoadingDialog();
			}
				break;
			case 21: {
				// Delivered as the loading dialog's cancel message. With back history the page is
				// shown again; with none there is nothing to show, so the activity closes.
				if (webView.canGoBack()) {
					webView.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
				break;
			case 35:
				openWifiSettings();
				break;
			case 36:
				openDownloadPage();
				break;
			case 32: {
				menuController.openSettings();
			}
				break;
			case 33: {
				menuController.showLicense();
			}
				break;
			case 34: {
				menuController.showHelp();
			}
				break;
			case 37: {
				// Clears the licensed flag and rebuilds the screen. When online, this re-inflates
				// the layout, rebinds views and reloads the start page.
				downloadNotifier.setLicensed(false);
				setupContent();
			}
				break;
			case 38: {
				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	private String pendingUrl = "";

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_mydownload:
				menuController.openDownloads();
				break;

			case R.id.imgeViewSearch:
				performSearch();
				break;
			case R.id.btn_top_app:
				openPartnerSite();
				break;
			}
		}
	};

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// vnd.youtube: links are handed to IntentChoiceActivity, and returning true stops the
			// WebView from navigating to them. Returning false lets any other URL load in place.
			if (url != null && url.startsWith("vnd.youtube:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setClass(Main.this, IntentChoiceActivity.class);
				startActivity(intent);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Posts message 20 only while a loading dialog is up, so page loads started without
			// the dialog do not run that handler case.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				handler.sendEmptyMessage(20);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The URL becomes the title while loading, and onReceivedTitle later replaces it with
			// the app name.
			setProgressBarIndeterminateVisibility(true);
			setTitle(url);

			if (favicon != null
					&& getWindow().hasFeature(Window.FEATURE_LEFT_ICON)) {
				// don't crash if setFeatureDrawable fails
				try {
					setFeatureDrawable(Window.FEATURE_LEFT_ICON,
							new BitmapDrawable(favicon));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Window progress runs from 0 to 10000, so WebView progress of 0 to 100 is scaled by
			// 100; for example, 45 becomes 4500.
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				setProgressBarIndeterminateVisibility(false);
				if (loading)
					loading = false;
			} else {
				if (!loading)
					loading = true;
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page's own title is ignored, and the window title is reset to the app name each
			// time.
			setTitle(getResources().getString(R.string.app_name));
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			if (icon != null) {
				setFeatureDrawable(Window.FEATURE_LEFT_ICON,
						new BitmapDrawable(icon));
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppNotifier.getInstance().addObserver(this);
		menuController = new Navigator(this);
		downloadNotifier = new AppSettings(this);

		setupContent();
		ConfigService.a(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		String url = (String) data;
		if (isOnline()) {
			if (!TextUtils.isEmpty(url)) {
				showLoadingDialog();
				webView.loadUrl(url);
			}
		} else {
			showNetworkWarning();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerDownloadReceiver();
		a_2.a().a(this);
		a_2.a().b(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(22);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterDownloadReceiver();
		a_2.a().b(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so that AppNotifier no longer holds or notifies this
		// activity.
		AppNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Order matters. bindViews must precede configureWebView and setClickListeners, which
	 * dereference the bound fields. showLoadingDialog must precede loadUrl so onPageFinished finds
	 * the dialog showing. When offline, none of this runs, and the fields stay null.
	 */
	private void setupContent() {
		if (isOnline()) {
			setContentView(R.layout.home);
			bindViews();
			showLoadingDialog();
			configureWebView();
			setClickListeners();
			webView.loadUrl("http://m.youtube.com");
			startService(new Intent(Main.this, DownloadService.class));

		} else {
			showNetworkWarning();
		}
	}

	/**
	 * Builds a fresh dialog on each call and replaces the field, so dismissLoadingDialog reaches
	 * only the latest one. Being non-cancelable, it ignores outside touches. The key listener
	 * turns a Back press into dismiss plus finish, and an exception from show() is printed instead
	 * of thrown.
	 */
	private void showLoadingDialog() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Please wait while loading...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCancelMessage(handler
				.obtainMessage(21));
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissLoadingDialog();
					finish();
				}
				return false;
			}
		});
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoadingDialog() {
		// Does nothing when no dialog exists or it is already hidden. Any exception from dismiss
		// is swallowed.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Must follow setContentView(R.layout.home), since each findViewById looks up that layout. The
	 * badge is attached to the downloads button.
	 */
	private void bindViews() {
		webView = (WebView) findViewById(R.id.WebView01);
		searchField = (EditText) findViewById(R.id.editTextSearch);
		searchButton = (Button) findViewById(R.id.imgeViewSearch);
		downloadsButton = (ImageView) findViewById(R.id.btn_mydownload);
		topAppButton = (ImageView) findViewById(R.id.btn_top_app);

		badge = new BadgeView(this, downloadsButton);
		// top right
		badge.setBadgePosition(2);
		badge.setBadgeMargin(0, 0);
		badge.setTextSize(8);
	}

	/**
	 * At zero the text is still set to "0", and hide() is only called while the badge is shown. Any
	 * other count calls show().
	 */
	private void updateBadge(int count) {
		badge.setText(String.valueOf(count));
		if (count == 0) {
			if (badge.isShown()) {
				badge.hide();
			}
		} else {
			badge.show();
		}
	}

	private boolean isOnline() {
		// Builds a new NetworkChecker on each call. It is checked at setup and on each AppNotifier
		// URL, but not before a search.
		NetworkChecker checker = new NetworkChecker();
		return checker.isConnected(this);
	}

	private void showNetworkWarning() {
		// The dialog receives handler together with codes 35 and 36, which the handler maps to
		// openWifiSettings and openDownloadPage.
		DeleteDialog dialog = new DeleteDialog(this, R.style.Dialog,
				getString(R.string.dialog_title_warning),
				getString(R.string.dialog_message_check_newwork), handler,
				35, 36);
		try {
			dialog.show();
		} catch (Exception nex) {
		}
	}

	private void openWifiSettings() {
		// This exit, like openDownloadPage, finishes the activity, so the offline warning screen
		// is not left on the back stack.
		Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
		settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(settings);
		finish();
	}

	private void openDownloadPage() {
		Intent downloads = new Intent(this, DownloadPage.class);
		downloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(downloads);
		finish();
	}

	/**
	 * Must run after bindViews. Storage paths point at private app directories, and both clients
	 * are attached last so the first loadUrl already uses them.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void configureWebView() {

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);

		WebSettings settings = webView.getSettings();

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLightTouchEnabled(false);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setBuiltInZoomControls(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportMultipleWindows(true);
		// Every request carries this fixed user-agent, so the site serves pages for that browser
		// rather than for the device's own.
		settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 1.6; en-US; sdk Build/Donut) AppleWebKit/528.5+ (KHTML, like Gecko) Vesion/3.1.2 Mobile Safari/525.20.1");
		settings.setAppCacheEnabled(true);

		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);

		// getDir creates each directory if needed and returns its path inside private app storage.
		String webPath = getDir("appcache", MODE_PRIVATE).getPath();
		String webDbPath = getDir("databases", MODE_PRIVATE).getPath();
		String geoPath = getDir("geolocation", MODE_PRIVATE).getPath();

		settings.setAppCachePath(webPath);
		settings.setDatabasePath(webDbPath);
		settings.setGeolocationDatabasePath(geoPath);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);

	}

	private void setClickListeners() {
		searchButton.setOnClickListener(clickListener);
		downloadsButton.setOnClickListener(clickListener);
		topAppButton.setOnClickListener(clickListener);
	}

	/**
	 * Runs each time the menu is about to show, so clear() keeps items from piling up. Only IDs 0,
	 * 1, 2 and 5 are added.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		Resources res = getResources();
		menu.add(0, 0, 0, res.getString(R.string.menu_home))
				.setIcon(res.getDrawable(R.drawable.menu_homepage));
		menu.add(0, 1, 0,
				res.getString(R.string.menu_favorite)).setIcon(
				res.getDrawable(R.drawable.menu_myfavorite));
		menu.add(0, 2, 0, res.getString(R.string.menu_history))
				.setIcon(res.getDrawable(R.drawable.menu_history));
		menu.add(0, 5, 0, res.getString(R.string.menu_more))
				.setIcon(res.getDrawable(R.drawable.menu_more));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;
		// IDs match the ones given to menu.add. An unknown ID falls through to the superclass
		// result.
		switch (item.getItemId()) {
		case 0: {
			menuController.resetWebView(webView);
		}
			break;
		case 1: {
			menuController.openFavorites();
		}
			break;
		case 2: {
			menuController.openHistory();
		}
			break;
		case 3: {
			sendFeedbackEmail();
		}
			break;
		case 4: {
			shareApp();
		}
			break;
		case 5: {
			showMoreDialog();
		}
			break;
		case 6: {
			menuController.openSettings();
		}
			break;
		default:
			selected = super.onOptionsItemSelected(item);
			break;
		}
		return selected;
	}

	public void openPartnerSite() {
		// When no activity can open the URI, the ActivityNotFoundException is swallowed and
		// nothing happens.
		Uri partnerURI = Uri.parse("http://www.partner-apps.example/");
		Intent partnerIntent = new Intent(Intent.ACTION_VIEW, partnerURI);
		partnerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			startActivity(partnerIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private void showMoreDialog() {
		// Each call builds a new dialog holding the shared handler, and any failure to show it is
		// printed.
		moreDialog = new MoreMenuDialog(this, R.style.Dialog, handler);
		try {
			moreDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty input, or text equal to the search hint string, is ignored. The query is
	 * percent-encoded into the results URL, so "cat videos" becomes q=cat%20videos. The WebView
	 * stays hidden behind the loading dialog until onPageFinished sends message 20.
	 */
	private void performSearch() {
		hideKeyboard();
		String search = searchField.getText().toString();
		if (!TextUtils.isEmpty(search)) {
			if (!search.equals(getResources().getString(R.string.search_hint))) {
				String q = "http://m.youtube.com/results?client=mv-google&gl=US&hl=en&q="
						+ Uri.encode(search) + "&submit=Search";
				webView.loadUrl(q);
				webView.setVisibility(View.INVISIBLE);
				showLoadingDialog();
			}
		}
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void sendFeedbackEmail() {
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail. The subject comes
		// from buildFeedbackSubject.
		Intent i = new Intent(Intent.ACTION_SENDTO, feedbackUri);
		i.putExtra(Intent.EXTRA_CC, "support@appmail.example");
		i.putExtra(Intent.EXTRA_SUBJECT, buildFeedbackSubject());
		i.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(i,
				"Choose an email application"));
	}

	private String buildFeedbackSubject() {
		// Falls back to version "1.0.0" if the package lookup throws. The app label and the
		// version fill the two format arguments of feedback_email_subject.
		PackageManager manager = getPackageManager();
		ApplicationInfo info = getApplicationInfo();

		String baseApp = info
				.loadLabel(getPackageManager()).toString();
		String version = "1.0.0";

		try {
			PackageInfo packageInfo = manager
					.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return getResources().getString(R.string.feedback_email_subject,
				baseApp, version);
	}

	private void shareApp() {
		// Sends plain text with share_body and share_subject through a chooser titled
		// chooserTitle.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
				R.string.share_body));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.share_subject));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, chooserTitle));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if ((KeyEvent.KEYCODE_BACK == keyCode) && webView != null
				&& webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public File getCacheDir() {
		return getApplication().getCacheDir();
	}

	private void registerDownloadReceiver() {
		registerReceiver(receiver, receiverFilter);
	}

	private void unregisterDownloadReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * A missing count extra gives 0, which hides the badge. The count is forwarded through handler
	 * as message 23, so both badge updates go through handleMessage.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int count = intent.getIntExtra("count", 0);
				Message msg = handler.obtainMessage();
				msg.what = 23;
				msg.arg1 = count;
				handler.sendMessage(msg);
			}
		}
	};

}
