/*
 * Stand-in for the Chartboost SDK's rewarded ad (see ChartboostStandIn) at a location: cache() fills
 * it once the SDK has started, show() plays it once.
 */
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostStandIn;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Rewarded {

	private final String location;
	private final RewardedCallback callback;
	private boolean cached;

	/**
	 * The mediation argument is dropped here, whereas the real SDK reports the mediation's name
	 * and versions with its ad requests.
	 */
	public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
		this.location = location;
		this.callback = callback;
	}

	public boolean isCached() {
		return cached;
	}

	public void cache() {
		ChartboostStandIn.record("cache " + location);
		ChartboostStandIn.post(() -> {
			CacheError.Code failure = !Chartboost.isSdkStarted() ? CacheError.Code.SESSION_NOT_STARTED
					: ChartboostStandIn.fails(location) ? CacheError.Code.NO_AD_FOUND : null;
			cached = failure == null;
			callback.onAdLoaded(new CacheEvent(), failure == null ? null
					: new CacheError(failure, new Exception("no ad cached for " + location)));
		});
	}

	public void show() {
		ChartboostStandIn.record("show " + location);
		final ShowError.Code failure = !cached ? ShowError.Code.NO_CACHED_AD
				: ChartboostStandIn.fails(location) ? ShowError.Code.INTERNAL : null;
		if (failure != null) {
			ChartboostStandIn.post(() -> callback.onAdShown(new ShowEvent(), new ShowError(failure, new Exception("can't show " + location))));
			return;
		}
		cached = false;
		callback.onAdRequestedToShow(new ShowEvent());
		ChartboostStandIn.showDialog(() -> {
			callback.onAdShown(new ShowEvent(), null);
			callback.onImpressionRecorded(new ImpressionEvent());
		}, () -> callback.onAdClicked(new ClickEvent(), null),
				() -> callback.onRewardEarned(new RewardEvent()),
				() -> callback.onAdDismiss(new DismissEvent()));
	}
}
