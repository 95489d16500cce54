/* Stand-in for the BidMachine SDK's auction result (see BidMachineStandIn): what won a request. */
package io.bidmachine;

public final class AuctionResult {

	private final String id;
	private final String creativeId;
	private final String creativeFormat;

	AuctionResult(String id, String creativeId, String creativeFormat) {
		this.id = id;
		this.creativeId = creativeId;
		this.creativeFormat = creativeFormat;
	}

	public String getId() {
		return id;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getCreativeFormat() {
		return creativeFormat;
	}
}
