/*
 * Stand-in for the ad SDK's rewarded-video controller (com.nativex.msdk, not in the tree): the
 * listener registered for each unit, the campaigns shown per unit, the only-impression URLs sent,
 * and dropping a campaign that failed to play from the download manager.
 */
package com.nativex.msdk.reward.controller;

import com.nativex.msdk.base.entity.CampaignEx;
import com.nativex.msdk.reward.listener.InterRewardVideoListener;
import com.nativex.msdk.videocommon.download.DownLoadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoController {

	public static Map<String, InterRewardVideoListener> listenerMap = Collections.synchronizedMap(new HashMap<String, InterRewardVideoListener>());
	public static Map<String, List<String>> shownCampaignMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
	public static Map<String, Long> onlyImpressionUrlMap = Collections.synchronizedMap(new HashMap<String, Long>());

	public static void addShownCampaign(String unitId, String campaignId) {
		synchronized (shownCampaignMap) {
			List<String> shown = shownCampaignMap.get(unitId);
			if (shown == null) {
				shown = new ArrayList<String>();
				shownCampaignMap.put(unitId, shown);
			}
			shown.add(campaignId);
		}
	}

	public static void removeInvalidCampaign(String unitId, CampaignEx campaign) {
		DownLoadManager.getInstance().removeTask(unitId, campaign);
	}
}
