/*
 * Stand-in for the older AdMob SDK's mediation request (see com.google.ads.AdSize).
 */
package com.google.ads.mediation;

public interface MediationAdRequest {
}
