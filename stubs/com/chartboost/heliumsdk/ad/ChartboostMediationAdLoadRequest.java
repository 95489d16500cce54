/* Stand-in for the Chartboost Mediation SDK's load request (see HeliumStandIn): the placement to load. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.Keywords;

public class ChartboostMediationAdLoadRequest {

	private final String placementName;

	public ChartboostMediationAdLoadRequest(String placementName, Keywords keywords) {
		this.placementName = placementName;
	}

	public String getPlacementName() {
		return placementName;
	}
}
