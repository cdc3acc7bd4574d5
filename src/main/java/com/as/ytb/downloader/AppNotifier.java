package com.as.ytb.downloader;

import java.util.Observable;

/**
 * Hands a URL on to its observers (Main loads it).
 */
public class AppNotifier extends Observable {

	private static final AppNotifier instance = new AppNotifier();

	public static AppNotifier getInstance() {
		return instance;
	}

	public void notifyUrl(String url) {
		setChanged();
		notifyObservers(url);
	}
}
