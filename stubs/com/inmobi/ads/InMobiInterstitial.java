/*
 * Stand-in for the InMobi SDK's interstitial (see com.inmobi.sdk.InMobiSdk).
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

	private final long placementId;
	private final InterstitialAdListener listener;
	private boolean ready;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
		this.placementId = placementId;
		this.listener = listener;
	}

	public void load() {
		// The stub fills only on a positive placement id, unlike InMobi, which requests the ad
		// over the network.
		InMobiAdRequestStatus.load(placementId, status -> {
			ready = status == null;
			if (ready) {
				listener.onAdLoadSucceeded(this);
			} else {
				listener.onAdLoadFailed(this, status);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (ready) {
			ready = false;
			new Handler(Looper.getMainLooper()).post(() -> {
				listener.onAdDisplayed(this);
				listener.onAdDismissed(this);
			});
		}
	}

	public interface InterstitialAdListener {

		void onAdDisplayed(InMobiInterstitial interstitial);

		void onAdDismissed(InMobiInterstitial interstitial);

		void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params);

		void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status);

		void onAdLoadSucceeded(InMobiInterstitial interstitial);

		void onUserLeftApplication(InMobiInterstitial interstitial);

		void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards);
	}
}
