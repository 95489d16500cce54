/* Stand-in for the Chartboost Mediation SDK's load result (see HeliumStandIn): the error, null on a fill. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class AdLoadResult {

	private final ChartboostMediationError error;

	AdLoadResult(ChartboostMediationError error) {
		this.error = error;
	}

	public ChartboostMediationError getError() {
		return error;
	}
}
