/* Stand-in for the Chartboost SDK's data-use consent (see ChartboostStandIn): a privacy standard and its value. */
package com.chartboost.sdk.privacy;

public final class DataUseConsent {

	private final String privacyStandard;
	private final String consent;

	public DataUseConsent(String privacyStandard, String consent) {
		this.privacyStandard = privacyStandard;
		this.consent = consent;
	}

	public String getPrivacyStandard() {
		return privacyStandard;
	}

	public String getConsent() {
		return consent;
	}
}
