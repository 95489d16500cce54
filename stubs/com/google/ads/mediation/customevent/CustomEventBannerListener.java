/*
 * Stand-in for the listener that the older AdMob SDK's mediation hands to a custom-event banner.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onClick();

	void onLeaveApplication();
}
