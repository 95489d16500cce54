/*
 * Stand-in for the older AdMob SDK's custom-event banner (see com.google.ads.AdSize): its mediation
 * creates the event by name, asks it for a banner and destroys it.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest request, Object customEventExtra);

	void destroy();
}
