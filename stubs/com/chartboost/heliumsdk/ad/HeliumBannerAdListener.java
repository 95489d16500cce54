/* Stand-in for the Chartboost Mediation SDK's banner listener (see HeliumStandIn). */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import java.util.Map;

public interface HeliumBannerAdListener {
	void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error);

	void onAdClicked(String placementName);

	void onAdImpressionRecorded(String placementName);
}
