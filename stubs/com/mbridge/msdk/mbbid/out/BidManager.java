/* Stand-in for the Mintegral SDK's bidding entry point (see com.mbridge.msdk.MBridgeStandIn): the buyer token for server-side bids. */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;

public class BidManager {

	/** The token made by the last successful init, null before one. */
	public static String getBuyerUid(Context context) {
		return MBridgeStandIn.buyerUid;
	}
}
