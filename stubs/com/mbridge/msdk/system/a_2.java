/*
 * Stand-in for the Mintegral SDK object (see com.mbridge.msdk.MBridgeStandIn), under the name the
 * mediation's network imports it by: configuration, consent and init.
 */
package com.mbridge.msdk.system;

import android.content.Context;

import com.mbridge.msdk.MBridgeStandIn;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class a_2 {

	public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", appId);
		map.put("appKey", appKey);
		return map;
	}

	/** Starts the SDK for the map's app; the listener hears on the main looper, and a success makes a new buyer token. */
	public void init(Map<String, String> configuration, Context context, final SDKInitStatusListener listener) {
		final String appId = configuration.get("appId");
		MBridgeStandIn.record("init " + appId + " " + configuration.get("appKey"));
		MBridgeStandIn.post(() -> {
			String error = MBridgeStandIn.errorFor(appId);
			MBridgeStandIn.buyerUid = error == null ? UUID.randomUUID().toString() : null;
			if (error == null) {
				listener.onInitSuccess();
			} else {
				listener.onInitFail(error);
			}
		});
	}

	/** 1 for consent given, 0 for refused. */
	public void setConsentStatus(Context context, int status) {
		MBridgeStandIn.record("consent " + status);
	}

	public void setDoNotTrackStatus(boolean doNotTrack) {
		MBridgeStandIn.record("doNotTrack " + doNotTrack);
	}

	public void setCoppaStatus(Context context, boolean childDirected) {
		MBridgeStandIn.record("coppa " + childDirected);
	}
}
