/*
 * Stand-in for the Google Mobile Ads SDK's banner sizes, in dp (see MobileAds). The smart banner
 * takes the screen's full width.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	private static final int FULL_WIDTH = -1;

	public static final AdSize BANNER = new AdSize(320, 50, "320x50");
	public static final AdSize FULL_BANNER = new AdSize(468, 60, "468x60");
	public static final AdSize LEADERBOARD = new AdSize(728, 90, "728x90");
	/**
	 * Height stays 50 dp here, unlike the SDK, which picks 32, 50 or 90 dp by screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50, "smart_banner");

	private final int width;
	private final int height;
	private final String name;

	private AdSize(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public String toString() {
		return name;
	}
}
