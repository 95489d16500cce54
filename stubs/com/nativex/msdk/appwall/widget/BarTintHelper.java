/*
 * Stand-in for the ad SDK's bar tint helper (com.nativex.msdk, not in the tree): colours the
 * activity window's status and navigation bars.
 */
package com.nativex.msdk.appwall.widget;

import android.app.Activity;

public class BarTintHelper {

	private final Activity activity;
	private int statusBarColor;
	private int navigationBarColor;

	public BarTintHelper(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarColor(int color) {
		statusBarColor = color;
	}

	public void enableStatusBarTint() {
		activity.getWindow().setStatusBarColor(statusBarColor);
	}

	public void setNavigationBarColor(int color) {
		navigationBarColor = color;
	}

	public void enableNavigationBarTint() {
		activity.getWindow().setNavigationBarColor(navigationBarColor);
	}
}
