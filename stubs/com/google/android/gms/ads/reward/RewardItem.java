/*
 * Stand-in for the Google Mobile Ads SDK's reward of a rewarded video (see MobileAds).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

	String getType();

	int getAmount();
}
