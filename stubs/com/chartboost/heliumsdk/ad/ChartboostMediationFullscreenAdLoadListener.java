/* Stand-in for the Chartboost Mediation SDK's full-screen load listener (see HeliumStandIn). */
package com.chartboost.heliumsdk.ad;

public interface ChartboostMediationFullscreenAdLoadListener {
	void onAdLoaded(ChartboostMediationFullscreenAdLoadResult result);
}
