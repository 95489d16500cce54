/*
 * Stand-in for the ad SDK's rewarded-video listener (com.nativex.msdk, not in the tree): what the
 * app registers for a unit.
 */
package com.nativex.msdk.reward.listener;

import com.nativex.msdk.reward.entity.Reward;

public interface InterRewardVideoListener {

	void onAdShow();

	void onAdClick(String unitId);

	void onShowFail(String error);

	void onAdClose(boolean rewarded, Reward reward);
}
