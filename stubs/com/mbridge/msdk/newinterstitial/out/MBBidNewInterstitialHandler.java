/* Stand-in for the Mintegral SDK's interstitial handler for won bids (see com.mbridge.msdk.MBridgeStandIn). */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;

public class MBBidNewInterstitialHandler {
	private final MBridgeStandIn.Ad ad;

	public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
		ad = new MBridgeStandIn.Ad(context, placementId, unitId);
	}

	/** The interstitial's listener, under the name this handler gives its setter. */
	public void setRewardVideoListener(NewInterstitialListener listener) {
		ad.setEvents(MBNewInterstitialHandler.events(listener));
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
}
