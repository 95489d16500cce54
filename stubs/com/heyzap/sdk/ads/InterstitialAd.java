/*
 * Stand-in for the Heyzap SDK's interstitial, one for the app (see HeyzapAds).
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

	private static final String TAG = "default";

	private static HeyzapAds.OnStatusListener listener;
	private static boolean available;

	public static void setOnStatusListener(HeyzapAds.OnStatusListener onStatusListener) {
		listener = onStatusListener;
	}

	public static void fetch() {
		HeyzapAds.post(() -> {
			available = HeyzapAds.started();
			if (available) {
				listener.onAvailable(TAG);
			} else {
				listener.onFailedToFetch(TAG);
			}
		});
	}

	public static boolean isAvailable() {
		return available;
	}

	/**
	 * The stub ignores the activity and draws nothing, unlike Heyzap, which shows a full-screen
	 * ad.
	 */
	public static void display(Activity activity) {
		if (available) {
			available = false;
			HeyzapAds.post(() -> {
				listener.onShow(TAG);
				listener.onHide(TAG);
			});
		} else {
			HeyzapAds.post(() -> listener.onFailedToShow(TAG));
		}
	}
}
