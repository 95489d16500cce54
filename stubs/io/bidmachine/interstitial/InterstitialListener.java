/* Stand-in for the BidMachine SDK's interstitial listener (see BidMachineStandIn). */
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

/**
 * Callbacks that InterstitialAd forwards from its FullscreenAd hooks.
 */
public interface InterstitialListener {
	void onAdLoaded(InterstitialAd ad);

	void onAdLoadFailed(InterstitialAd ad, BMError error);

	void onAdShowFailed(InterstitialAd ad, BMError error);

	void onAdImpression(InterstitialAd ad);

	void onAdClicked(InterstitialAd ad);

	void onAdClosed(InterstitialAd ad, boolean finished);

	void onAdExpired(InterstitialAd ad);
}
