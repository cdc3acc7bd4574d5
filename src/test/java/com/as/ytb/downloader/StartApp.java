/*
 * Sets the app's YouTube API URL and key preferences to a local YoutubeStandIn server, launches
 * LaunchActivity, builds whichever screen it started from that same intent, and prints the
 * screen's visible views as an indented tree. The server is stopped in finally even when a step
 * throws.
 */
package com.as.ytb.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtube.YoutubeStandIn;

/**
 * Starts the app under Robolectric as its host, against the YouTube stand-in, and prints what its
 * first screen shows. Run it with: mvn -q test -Dtest=StartApp (the default test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Media comes from the "media" system property, otherwise from a new temporary folder. The
		// folder is created in both cases because the default argument is evaluated first.
		File media = new File(System.getProperty("media", Files.createTempDirectory("media").toString()));
		YoutubeStandIn youtube = new YoutubeStandIn(media, "start-key");
		String url = youtube.start();
		try {
			// The URL and key are committed before the launcher is built, so screens that read
			// them at startup see the local server.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("youtube_api_url", url).putString("youtube_api_key", "start-key").commit();
			System.out.println("YouTube stand-in: " + url + " serving " + media);
			Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			Intent next = shadowOf(launcher).getNextStartedActivity();
			// Robolectric only records the started intent, so the target class is loaded by name
			// and built with that intent to bring up the real first screen.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			System.out.println("Screen: " + screen.getSimpleName() + " - " + activity.getTitle());
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		} finally {
			youtube.stop();
		}
	}

	/**
	 * Views with no visible on-screen rectangle are skipped along with their whole subtree. An
	 * EditText prints its hint, any other TextView (Buttons included) its text, and an ImageView
	 * or non-group view just its class name. Other ViewGroups print no line of their own but list
	 * their children one step deeper.
	 */
	private void print(View view, String indent) {
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String name = view.getClass().getSimpleName();
		if (view instanceof EditText) {
			System.out.println(indent + name + " hint: " + ((EditText) view).getHint());
		} else if (view instanceof TextView) {
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView || !(view instanceof ViewGroup)) {
			System.out.println(indent + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
