/* Stand-in for a BidMachine ad request (see BidMachineStandIn): its placement, then the result of its auction. */
package io.bidmachine;

public abstract class AdRequest {

	final String placementId;
	AuctionResult auctionResult;

	protected AdRequest(String placementId) {
		this.placementId = placementId;
	}

	/** Null until an ad loads for the request, and after destroy. */
	public AuctionResult getAuctionResult() {
		return auctionResult;
	}

	public void destroy() {
		BidMachineStandIn.record("destroy request " + placementId);
		auctionResult = null;
	}
}
