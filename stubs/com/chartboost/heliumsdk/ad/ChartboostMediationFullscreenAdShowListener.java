/* Stand-in for the Chartboost Mediation SDK's full-screen show listener (see HeliumStandIn). */
package com.chartboost.heliumsdk.ad;

public interface ChartboostMediationFullscreenAdShowListener {
	void onAdShown(ChartboostMediationAdShowResult result);
}
