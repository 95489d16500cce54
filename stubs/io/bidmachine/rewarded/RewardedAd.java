/* Stand-in for a BidMachine rewarded ad (see FullscreenAd and BidMachineStandIn). */
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

/**
 * Passes loads to FullscreenAd and forwards each of its hooks, the reward included, to the
 * listener set, dropping them while none is set.
 */
public final class RewardedAd extends FullscreenAd {

	private RewardedListener listener;

	public RewardedAd(Context context) {
		super(context, "rewarded");
	}

	public void setListener(RewardedListener listener) {
		this.listener = listener;
	}

	public void load(RewardedRequest request) {
		super.load(request);
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.onAdLoaded(this);
	}

	@Override
	protected void onLoadFailed(BMError error) {
		if (listener != null) listener.onAdLoadFailed(this, error);
	}

	@Override
	protected void onShowFailed(BMError error) {
		if (listener != null) listener.onAdShowFailed(this, error);
	}

	@Override
	protected void onImpression() {
		if (listener != null) listener.onAdImpression(this);
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.onAdClicked(this);
	}

	@Override
	protected void onRewarded() {
		if (listener != null) listener.onAdRewarded(this);
	}

	@Override
	protected void onClosed(boolean finished) {
		if (listener != null) listener.onAdClosed(this, finished);
	}

	@Override
	protected void onExpired() {
		if (listener != null) listener.onAdExpired(this);
	}
}
