/*
 * Stand-in for the listener that AdMob mediation hands to a custom-event banner.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onAdLoaded(View view);

	void onAdFailedToLoad(int errorCode);

	void onAdClicked();
}
