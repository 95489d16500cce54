/*
 * Stand-in for the listener that AdMob mediation hands to a custom-event interstitial.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

	void onAdLoaded();

	void onAdFailedToLoad(int errorCode);

	void onAdOpened();

	void onAdClosed();

	void onAdClicked();

	void onAdLeftApplication();
}
