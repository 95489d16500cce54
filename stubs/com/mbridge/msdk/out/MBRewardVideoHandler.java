/* Stand-in for the Mintegral SDK's rewarded video handler (see com.mbridge.msdk.MBridgeStandIn): one unit's ad, loaded without a bid. */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;

public class MBRewardVideoHandler {
	private final MBridgeStandIn.Ad ad;

	public MBRewardVideoHandler(Context context, String placementId, String unitId) {
		ad = new MBridgeStandIn.Ad(context, placementId, unitId);
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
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

	public void show(String rewardId) {
		ad.show("show", rewardId);
	}

	/** The ad's events as the listener's calls (null: none). */
	static MBridgeStandIn.Events events(final RewardVideoListener listener) {
		return listener == null ? null : new MBridgeStandIn.Events() {
			// This stub calls onLoadSuccess and onVideoLoadSuccess together in one post, while the
			// SDK sends the second only once the video has downloaded.
			public void loaded(MBridgeIds ids) {
				listener.onLoadSuccess(ids);
				listener.onVideoLoadSuccess(ids);
			}

			public void failedToLoad(MBridgeIds ids, String error) {
				listener.onVideoLoadFail(ids, error);
			}

			public void shown(MBridgeIds ids) {
				listener.onAdShow(ids);
			}

			public void failedToShow(MBridgeIds ids, String error) {
				listener.onShowFail(ids, error);
			}

			public void clicked(MBridgeIds ids) {
				listener.onVideoAdClicked(ids);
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
