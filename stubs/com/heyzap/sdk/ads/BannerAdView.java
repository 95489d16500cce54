/*
 * Stand-in for the Heyzap SDK's banner view (see HeyzapAds).
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class BannerAdView extends View {

	private HeyzapAds.BannerListener listener;

	public BannerAdView(Activity activity) {
		super(activity);
	}

	public void setBannerListener(HeyzapAds.BannerListener listener) {
		this.listener = listener;
	}

	public void load() {
		// The stub fills whenever HeyzapAds.start got a publisher id; the Heyzap SDK fetches ads
		// over the network.
		HeyzapAds.post(() -> {
			if (HeyzapAds.started()) {
				setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
				listener.onAdLoaded(this);
			} else {
				listener.onAdError(this, new HeyzapAds.BannerError("SDK not started"));
			}
		});
	}
}
