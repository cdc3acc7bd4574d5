/*
 * Wraps a list of AppInfo with two display flags that start false until set. The list is stored as
 * passed, not copied, so the caller's later changes to it show here.
 */
package com.selnenia.adsdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * A list of recommended apps with the flags that CachedTask.mergeData sets.
 */
public class BannerGroup implements Serializable {

	private List<AppInfo> packages;
	private boolean visible;
	private boolean closable;

	public BannerGroup(List<AppInfo> packages) {
		this.packages = packages;
	}

	public List<AppInfo> getPackages() {
		return packages;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isClosable() {
		return closable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}
}
