/*
 * Stand-in for the Google Mobile Ads SDK's mediation request, which AdMob mediation hands to a
 * custom event with each ad request (see com.google.android.gms.ads.MobileAds).
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
