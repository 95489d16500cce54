/*
 * Stand-in for the older AdMob SDK (com.google.ads), whose mediation drives the custom events of
 * that API: only the members that the app's code calls. This is its banner size, in dp.
 */
package com.google.ads;

import android.content.Context;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidthInPixels(Context context) {
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
