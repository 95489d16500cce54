/*
 * Stand-in for the Tappx SDK's interstitial listener (see TappxStandIn).
 */
package com.tappx.sdk.android;

public interface TappxInterstitialListener {

	void onInterstitialLoaded(TappxInterstitial interstitial);

	void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError error);

	void onInterstitialShown(TappxInterstitial interstitial);

	void onInterstitialClicked(TappxInterstitial interstitial);

	void onInterstitialDismissed(TappxInterstitial interstitial);
}
