/* Stand-in for the Chartboost SDK's note of the mediation that asks for an ad (see ChartboostStandIn). */
package com.chartboost.sdk;

public final class Mediation {

	public final String mediationType;
	public final String libraryVersion;
	public final String adapterVersion;

	public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
		this.mediationType = mediationType;
		this.libraryVersion = libraryVersion;
		this.adapterVersion = adapterVersion;
	}
}
