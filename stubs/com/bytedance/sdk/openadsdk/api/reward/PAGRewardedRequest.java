/* Stand-in for the Pangle SDK's rewarded request (see PangleStandIn). */
package com.bytedance.sdk.openadsdk.api.reward;

public final class PAGRewardedRequest {
}
