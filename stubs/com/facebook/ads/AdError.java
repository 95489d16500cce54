/*
 * Stand-in for the Facebook Audience Network SDK's load error (see Ad).
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

public class AdError {

	private static final Pattern PLACEMENT_ID = Pattern.compile("\\d+_\\d+");
	private static final AdError INVALID_PLACEMENT = new AdError(1);

	private final int errorCode;

	private AdError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Loads the ad of the placement on the main looper: fills it, or tells the listener why not. */
	static void load(final Ad ad, final String placementId, final Runnable filled, final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (placementId != null && PLACEMENT_ID.matcher(placementId).matches()) {
					filled.run();
					listener.onAdLoaded(ad);
				} else {
					listener.onError(ad, INVALID_PLACEMENT);
				}
			}
		});
	}
}
