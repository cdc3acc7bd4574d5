/*
 * Turns a video link or id into a VideoInfo: extractVideoId pulls the id, buildVideoPath checks it
 * and joins it to the base URL, buildAuthHeader signs that URL, requestJson fetches the JSON and
 * parseVideoInfo maps it. fetchVideoInfo runs the chain and turns every failure into null, so
 * callers test only for null. Settings are read on each call, so a changed URL or key applies at
 * once.
 */
package com.as.ytb.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.as.ytb.downloader.util.Crypto;
import com.as.ytb.downloader.util.HttpClients;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Video info from the YouTube service: base URL and API key are the settings "youtube_api_url" and
 * "youtube_api_key" (defaults in res/values/youtube.xml). A video's info is a GET of
 * base/videos/ID signed with the key (HmacSHA1 of the URL's path, in the Authorization header).
 */
public class YoutubeApi {

	/**
	 * Group 1 is the run of word characters and hyphens after a vnd.youtube: scheme, a v= query
	 * parameter or a youtu.be/ path, so a link with v=AbC-12_xyz9 followed by &t=30 yields
	 * AbC-12_xyz9.
	 */
	private static final Pattern LINK_ID = Pattern
			.compile("(?:^vnd\\.youtube:(?://)?|[?&]v=|youtu\\.be/)([\\w-]+)");

	private final SharedPreferences prefs;
	private final Context context;

	public static class VideoInfo {
		public String label;
		public String title;
		public String description;
		public int itemCount;
		public String playbackUrl;
		public String thumbnailUrl;
		public String mimeType;
	}

	private YoutubeApi(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String extractVideoId(String url) {
		if (url == null)
			return null;
		Matcher m = LINK_ID.matcher(url);
		return m.find() ? m.group(1) : null;
	}

	public static YoutubeApi getInstance(Context context) {
		return new YoutubeApi(context.getApplicationContext());
	}

	public String buildVideoPath(String key) {
		// Only ids of exactly 11 word or hyphen characters pass; extractVideoId checks no length,
		// so a shorter id from a link stops here.
		if (key == null || !key.matches("[\\w-]{11}"))
			return null;
		return prefs.getString("youtube_api_url", context.getString(R.string.youtube_api_url))
				+ "/videos/" + key;
	}

	public String buildAuthHeader(String url) throws Exception {
		String key = prefs.getString("youtube_api_key", context.getString(R.string.youtube_api_key));
		// Only the path is signed, so the host and query string don't change the signature.
		return Crypto.signHmacSha1(new URL(url).getPath(), key.getBytes("UTF-8"));
	}

	public JSONObject requestJson(String auth, String url) {
		try {
			HttpGet get = new HttpGet(url);
			get.setHeader("Authorization", auth);
			HttpResponse response = HttpClients.create().execute(get);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The body is read before the status check; any status but 200, and any exception,
			// yields null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	public VideoInfo parseVideoInfo(JSONObject json) {
		if (json == null)
			return null;
		try {
			VideoInfo info = new VideoInfo();
			// id, title, playbackUrl and mimeType are required and throw when absent, making the
			// result null; description falls back to an empty string, itemCount to 0 and
			// thumbnailUrl to null.
			info.label = json.getString("id");
			info.title = json.getString("title");
			info.description = json.optString("description");
			info.itemCount = json.optInt("itemCount");
			info.playbackUrl = json.getString("playbackUrl");
			info.thumbnailUrl = json.optString("thumbnailUrl", null);
			info.mimeType = json.getString("mimeType");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public VideoInfo fetchVideoInfo(String vid) {
		String url = buildVideoPath(vid);
		if (url == null)
			return null;
		try {
			return parseVideoInfo(requestJson(buildAuthHeader(url), url));
		} catch (Exception e) {
			return null;
		}
	}
}
