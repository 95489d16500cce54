/*
 * Stand-in for the Facebook Audience Network SDK's interstitial (see Ad).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final String placementId;
	private InterstitialAdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdError.load(this, placementId, () -> loaded = true, adListener);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/**
	 * Unlike the SDK, no activity opens; the listener just hears displayed, then dismissed.
	 */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			adListener.onInterstitialDisplayed(this);
			adListener.onInterstitialDismissed(this);
		});
	}
}
