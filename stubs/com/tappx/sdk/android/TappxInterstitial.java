/*
 * Stand-in for the Tappx SDK's interstitial (see TappxStandIn).
 */
package com.tappx.sdk.android;

import android.content.Context;

public class TappxInterstitial extends TappxStandIn.FullscreenAd {

	private TappxInterstitialListener listener;

	public TappxInterstitial(Context context, String adUnitId) {
		super(context, adUnitId);
	}

	public void setListener(TappxInterstitialListener listener) {
		this.listener = listener;
	}

	@Override
	void loaded() {
		if (listener != null) {
			listener.onInterstitialLoaded(this);
		}
	}

	@Override
	void loadFailed(TappxAdError error) {
		if (listener != null) {
			listener.onInterstitialLoadFailed(this, error);
		}
	}

	@Override
	void notShown() {
		TappxStandIn.log("interstitial not ready: nothing shown");
	}

	@Override
	void shown() {
		if (listener != null) {
			listener.onInterstitialShown(this);
		}
	}

	@Override
	void clicked() {
		if (listener != null) {
			listener.onInterstitialClicked(this);
		}
	}

	@Override
	void closed() {
		if (listener != null) {
			listener.onInterstitialDismissed(this);
		}
	}
}
