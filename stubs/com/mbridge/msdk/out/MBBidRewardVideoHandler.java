/* Stand-in for the Mintegral SDK's rewarded video handler for won bids (see com.mbridge.msdk.MBridgeStandIn). */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;

public class MBBidRewardVideoHandler {
	private final MBridgeStandIn.Ad ad;

	public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
		ad = new MBridgeStandIn.Ad(context, placementId, unitId);
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		ad.setEvents(MBRewardVideoHandler.events(listener));
	}

	public void loadFromBid(String bidToken) {
		ad.load(bidToken == null ? "" : bidToken);
	}

	public boolean isBidReady() {
		return ad.isReady();
	}

	public void showFromBid() {
		ad.show("showFromBid", null);
	}

	public void showFromBid(String rewardId) {
		ad.show("showFromBid", rewardId);
	}
}
