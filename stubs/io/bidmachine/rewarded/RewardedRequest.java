/* Stand-in for a BidMachine rewarded request (see BidMachineStandIn). */
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public final class RewardedRequest extends AdRequest {

	public RewardedRequest(String placementId) {
		super(placementId);
	}
}
