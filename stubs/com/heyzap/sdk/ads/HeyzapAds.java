/*
 * Stand-in for the Heyzap ads SDK (com.heyzap.sdk.ads): only the members that the app's code
 * calls. Ads load on the main looper and then call their listeners: they fill once the SDK has been
 * started with a publisher id of letters and digits, and fail otherwise. A banner is a solid
 * coloured view; the interstitial, once fetched, is shown and then hidden.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.regex.Pattern;

public class HeyzapAds {

	private static final Pattern PUBLISHER_ID = Pattern.compile("\\w+");

	private static String publisherId;

	public static void start(String publisherId, Activity activity, int flags) {
		Log.i("Heyzap", "start " + publisherId);
		HeyzapAds.publisherId = publisherId;
	}

	static boolean started() {
		return publisherId != null && PUBLISHER_ID.matcher(publisherId).matches();
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public interface BannerListener {

		void onAdClicked(BannerAdView banner);

		void onAdError(BannerAdView banner, BannerError error);

		void onAdLoaded(BannerAdView banner);
	}

	public static class BannerError {

		private final String message;

		BannerError(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return message;
		}
	}

	public interface OnStatusListener {

		void onShow(String tag);

		void onClick(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onAvailable(String tag);

		void onFailedToFetch(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}
}
