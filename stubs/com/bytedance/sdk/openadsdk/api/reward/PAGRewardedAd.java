/* Stand-in for a Pangle rewarded ad (see PangleStandIn): loaded for a placement, shown once. */
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleStandIn;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.Map;

public final class PAGRewardedAd {

	private final String placementId;
	private final Map<String, Object> mediaExtraInfo;
	private PAGRewardedAdInteractionListener listener;
	private boolean shown;

	private PAGRewardedAd(String placementId) {
		this.placementId = placementId;
		this.mediaExtraInfo = PangleStandIn.mediaExtraInfo(placementId);
	}

	/** Loads a rewarded ad for the placement; the listener gets it, or the error. */
	public static void loadAd(final String placementId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener) {
		PangleStandIn.record("load rewarded " + placementId);
		PangleStandIn.post(() -> {
			Integer failure = PAGSdk.isInitSuccess() ? PangleStandIn.failureFor(placementId) : Integer.valueOf(PangleStandIn.NOT_INITIALIZED);
			if (failure != null) {
				listener.onError(failure, "failed on request: " + placementId);
			} else {
				listener.onAdLoaded(new PAGRewardedAd(placementId));
			}
		});
	}

	public Map<String, Object> getMediaExtraInfo() {
		return mediaExtraInfo;
	}

	public void win(Double price) {
		PangleStandIn.record("win " + placementId + " " + price);
	}

	public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
		this.listener = listener;
	}

	/** Shows the ad over the activity, once; a later show does nothing. */
	public void show(Activity activity) {
		PangleStandIn.record("show rewarded " + placementId);
		if (shown) {
			return;
		}
		shown = true;
		PangleStandIn.showDialog(activity, () -> {
			if (listener != null) listener.onAdClicked();
		}, () -> {
			if (listener != null) listener.onUserEarnedReward(new PAGRewardItem());
		}, () -> {
			if (listener != null) listener.onAdDismissed();
		});
		PangleStandIn.post(() -> {
			if (listener != null) listener.onAdShowed();
		});
	}
}
