/*
 * Stand-in for the InMobi SDK's banner listener (see com.inmobi.sdk.InMobiSdk).
 */
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {

	public void onAdImpression(InMobiBanner banner) {
	}

	public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
	}

	public void onAdDisplayed(InMobiBanner banner) {
	}

	public void onAdFetchFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
	}

	public void onAdFetchSuccessful(InMobiBanner banner, AdMetaInfo info) {
	}

	public void onAdLoadSucceeded(InMobiBanner banner, AdMetaInfo info) {
	}

	public void onRequestPayloadCreated(byte[] payload) {
	}

	public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
	}

	public void onAdClicked(InMobiBanner banner, Map<Object, Object> params) {
	}

	public void onAdDismissed(InMobiBanner banner) {
	}

	public void onRewardsUnlocked(InMobiBanner banner, Map<Object, Object> rewards) {
	}

	public void onUserLeftApplication(InMobiBanner banner) {
	}
}
