/*
 * Stand-in for the ad SDK's per-unit rewarded-video setting (com.nativex.msdk, not in the tree),
 * read from the setting's JSON. Without a value: ttc type 0, callback rate 1.0, only-impression at
 * second 0, video report at 100 %.
 */
package com.nativex.msdk.reward.setting;

import org.json.JSONObject;

public class RewardUnitSetting {

	private final JSONObject data;

	public RewardUnitSetting(JSONObject data) {
		this.data = data;
	}

	public int getTtcType() {
		return data.optInt("ttcType", 0);
	}

	public double getCallbackRate() {
		return data.optDouble("callbackRate", 1.0);
	}

	public int getOnlyImpressionTime() {
		return data.optInt("onlyImpressionTime", 0);
	}

	public int getReportPercent() {
		return data.optInt("reportPercent", 100);
	}
}
