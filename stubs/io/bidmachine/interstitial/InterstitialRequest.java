/* Stand-in for a BidMachine interstitial request (see BidMachineStandIn). */
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;

public final class InterstitialRequest extends AdRequest {

	public InterstitialRequest(String placementId) {
		super(placementId);
	}
}
