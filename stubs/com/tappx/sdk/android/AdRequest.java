/*
 * Stand-in for the Tappx SDK's ad request (see TappxStandIn): it only holds what the caller sets.
 */
package com.tappx.sdk.android;

public class AdRequest {

	private boolean test;
	private String sdkType;
	private String endpoint;

	public AdRequest useTestAds(boolean test) {
		this.test = test;
		return this;
	}

	public AdRequest sdkType(String sdkType) {
		this.sdkType = sdkType;
		return this;
	}

	public AdRequest setEndpoint(String endpoint) {
		this.endpoint = endpoint;
		return this;
	}

	boolean isTest() {
		return test;
	}

	@Override
	public String toString() {
		return "AdRequest(test=" + test + ", sdkType=" + sdkType + ", endpoint=" + endpoint + ")";
	}
}
