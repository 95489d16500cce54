/*
 * Stand-in for the ad SDK's campaign cache (com.nativex.msdk, not in the tree): the campaigns handed
 * back to it per unit.
 */
package com.nativex.msdk.videocommon.cache;

import com.nativex.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignCache {

	private static final CampaignCache INSTANCE = new CampaignCache();
	private final Map<String, List<CampaignEx>> campaigns = new HashMap<String, List<CampaignEx>>();

	public static CampaignCache getInstance() {
		return INSTANCE;
	}

	public synchronized void addCampaign(CampaignEx campaign, String unitId) {
		List<CampaignEx> list = campaigns.get(unitId);
		if (list == null) {
			list = new ArrayList<CampaignEx>();
			campaigns.put(unitId, list);
		}
		if (campaign != null && !list.contains(campaign)) {
			list.add(campaign);
		}
	}
}
