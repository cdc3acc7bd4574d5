package com.as.ytb.downloader;

import android.content.Context;

import org.json.JSONObject;

// SKELETON: to be written (issue 3)
public class YoutubeApi {

	public static class VideoInfo {
		public String label;
		public String title;
		public String description;
		public int itemCount;
		public String playbackUrl;
		public String thumbnailUrl;
		public String mimeType;
	}

	public static String extractVideoId(String url) {
		return null;
	}

	public static YoutubeApi getInstance(Context context) {
		return new YoutubeApi();
	}

	public String buildVideoPath(String key) {
		return null;
	}

	public String buildAuthHeader(String url) throws Exception {
		return null;
	}

	public JSONObject requestJson(String auth, String url) {
		return null;
	}

	public VideoInfo parseVideoInfo(JSONObject json) {
		return null;
	}

	public VideoInfo fetchVideoInfo(String vid) {
		return null;
	}
}
