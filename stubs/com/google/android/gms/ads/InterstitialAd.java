/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (see MobileAds): once loaded, show() opens
 * the ad and then closes it, and the ad is used up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.load(adUnitId, () -> {
			loaded = true;
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		}, errorCode -> {
			if (adListener != null) {
				adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i(MobileAds.TAG, "show " + adUnitId);
			MobileAds.post(() -> {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdClosed();
				}
			});
		}
	}
}
