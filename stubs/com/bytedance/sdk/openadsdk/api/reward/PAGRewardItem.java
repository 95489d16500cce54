/* Stand-in for the Pangle SDK's reward (see PangleStandIn): what the user earned. */
package com.bytedance.sdk.openadsdk.api.reward;

public final class PAGRewardItem {

	@Override
	public String toString() {
		return "PAGRewardItem(reward)";
	}
}
