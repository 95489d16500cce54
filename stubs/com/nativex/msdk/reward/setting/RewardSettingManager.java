/*
 * Stand-in for the ad SDK's rewarded-video settings (com.nativex.msdk, not in the tree): the settings
 * that the SDK's setting server hands in through setAppSetting and setUnitSetting, and the defaults.
 */
package com.nativex.msdk.reward.setting;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RewardSettingManager {

	private static final RewardSettingManager INSTANCE = new RewardSettingManager();
	private static volatile RewardAppSetting appSetting;
	private static final Map<String, RewardUnitSetting> unitSettings = Collections.synchronizedMap(new HashMap<String, RewardUnitSetting>());

	public static RewardSettingManager getInstance() {
		return INSTANCE;
	}

	public static RewardAppSetting getAppSetting() {
		return appSetting;
	}

	public static void setAppSetting(RewardAppSetting setting) {
		appSetting = setting;
	}

	public static RewardAppSetting getDefaultAppSetting() {
		return new RewardAppSetting(new JSONObject());
	}

	public static RewardUnitSetting getUnitSetting(String appId, String unitId) {
		return unitSettings.get(appId + "_" + unitId);
	}

	public static void setUnitSetting(String appId, String unitId, RewardUnitSetting setting) {
		unitSettings.put(appId + "_" + unitId, setting);
	}

	public static RewardUnitSetting getDefaultUnitSetting() {
		return new RewardUnitSetting(new JSONObject());
	}
}
