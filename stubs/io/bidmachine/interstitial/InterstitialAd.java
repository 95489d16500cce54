/* Stand-in for a BidMachine interstitial ad (see FullscreenAd and BidMachineStandIn). */
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

/**
 * Passes loads to FullscreenAd and forwards each of its hooks to the listener set, dropping them
 * while none is set; the reward hook does nothing.
 */
public final class InterstitialAd extends FullscreenAd {

	private InterstitialListener listener;

	public InterstitialAd(Context context) {
		super(context, "interstitial");
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void load(InterstitialRequest request) {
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
		// An interstitial earns nothing.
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
