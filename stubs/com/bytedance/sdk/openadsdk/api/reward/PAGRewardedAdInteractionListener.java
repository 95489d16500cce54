/* Stand-in for the Pangle SDK's rewarded interaction listener (see PangleStandIn); the stand-in's rewards never fail. */
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
	void onAdShowed();

	void onAdClicked();

	void onAdDismissed();

	void onUserEarnedReward(PAGRewardItem item);

	void onUserEarnedRewardFail(int code, String message);
}
