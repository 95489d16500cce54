/*
 * Stand-in for the Tappx SDK's privacy settings (see TappxStandIn): it keeps the consent it is
 * given, readable in its fields.
 */
package com.tappx.sdk.android;

public class TappxPrivacyManager {

	/** True once granted, false once denied, null while not given. */
	public Boolean personalInfoConsent;
	public String gdprConsent;
	public String usPrivacy;

	public void grantPersonalInfoConsent() {
		personalInfoConsent = Boolean.TRUE;
	}

	public void denyPersonalInfoConsent() {
		personalInfoConsent = Boolean.FALSE;
	}

	public void setGDPRConsent(String consent) {
		gdprConsent = consent;
	}

	public void setUSPrivacy(String usPrivacy) {
		this.usPrivacy = usPrivacy;
	}
}
