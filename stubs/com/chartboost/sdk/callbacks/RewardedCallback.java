/* Stand-in for the Chartboost SDK's rewarded-ad callback (see ChartboostStandIn): a null error is a success. */
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public interface RewardedCallback {
	void onAdLoaded(CacheEvent event, CacheError error);

	void onAdRequestedToShow(ShowEvent event);

	void onAdShown(ShowEvent event, ShowError error);

	void onImpressionRecorded(ImpressionEvent event);

	void onAdClicked(ClickEvent event, ClickError error);

	void onRewardEarned(RewardEvent event);

	void onAdDismiss(DismissEvent event);
}
