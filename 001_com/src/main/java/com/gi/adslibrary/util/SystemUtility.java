package com.gi.adslibrary.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures that choose the banner size and its ad unit.
 */
public class SystemUtility {

	/** Smallest screen width, in dp, from which a device counts as a tablet. */
	private static final int TABLET_MIN_WIDTH_DP = 600;

	/**
	 * @return the screen width in dp.
	 */
	public static float getWidthScreenDpiX(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels / metrics.density;
	}

	/**
	 * @return the screen height in dp.
	 */
	public static float getWidthScreenDpiY(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.heightPixels / metrics.density;
	}

	/**
	 * @return the screen width in whole dp, the unit of the banner width limits it is compared with.
	 */
	public static int getWidthScreen(Activity activity) {
		return (int) getWidthScreenDpiX(activity);
	}

	/**
	 * A tablet by the smallest-width criterion: 600 dp or more on the shorter side.
	 */
	public static boolean isTabletNewCriteria(Activity activity) {
		return activity.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
	}
}
