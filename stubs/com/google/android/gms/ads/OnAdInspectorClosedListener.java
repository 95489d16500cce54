/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): told when the ad inspector is closed.
 */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
	void onAdInspectorClosed();
}
