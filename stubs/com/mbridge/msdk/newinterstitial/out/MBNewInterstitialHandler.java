/* Stand-in for the Mintegral SDK's interstitial handler (see com.mbridge.msdk.MBridgeStandIn): one unit's ad, loaded without a bid. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
	private final MBridgeStandIn.Ad ad;

	public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
		ad = new MBridgeStandIn.Ad(context, placementId, unitId);
	}

	public void setInterstitialVideoListener(NewInterstitialListener listener) {
		ad.setEvents(events(listener));
	}

	public void load() {
		ad.load(null);
	}

	public boolean isReady() {
		return ad.isReady();
	}

	public void show() {
		ad.show("show", null);
	}

	/** The ad's events as the listener's calls (null: none). */
	static MBridgeStandIn.Events events(final NewInterstitialListener listener) {
		return listener == null ? null : new MBridgeStandIn.Events() {
			// This stub calls onLoadCampaignSuccess and onResourceLoadSuccess together in one
			// post, while the SDK sends the second only once the ad's files have downloaded.
			public void loaded(MBridgeIds ids) {
				listener.onLoadCampaignSuccess(ids);
				listener.onResourceLoadSuccess(ids);
			}

			public void failedToLoad(MBridgeIds ids, String error) {
				listener.onResourceLoadFail(ids, error);
			}

			public void shown(MBridgeIds ids) {
				listener.onAdShow(ids);
			}

			public void failedToShow(MBridgeIds ids, String error) {
				listener.onShowFail(ids, error);
			}

			public void clicked(MBridgeIds ids) {
				listener.onAdClicked(ids);
			}

			public void completed(MBridgeIds ids) {
				listener.onVideoComplete(ids);
			}

			public void closed(MBridgeIds ids, RewardInfo rewardInfo) {
				listener.onAdClose(ids, rewardInfo);
			}
		};
	}
}
