/*
 * Stand-in for the ad SDK's app-wide rewarded-video setting (com.nativex.msdk, not in the tree),
 * read from the setting's JSON.
 */
package com.nativex.msdk.reward.setting;

import org.json.JSONObject;

public class RewardAppSetting {

	private final JSONObject data;

	public RewardAppSetting(JSONObject data) {
		this.data = data;
	}

	/** Seconds of buffering before the video counts as stalled (0: none). */
	public long getVideoCacheTime() {
		return data.optLong("videoCacheTime", 0);
	}
}
