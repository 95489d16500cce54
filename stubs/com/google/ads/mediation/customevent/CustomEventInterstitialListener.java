/*
 * Stand-in for the listener that the older AdMob SDK's mediation hands to a custom-event
 * interstitial.
 */
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

	void onReceivedAd();

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
