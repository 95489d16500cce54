/*
 * Stand-in for what the BidMachine SDK's interstitial and rewarded ads share (see BidMachineStandIn):
 * load a request, expire unless shown in time, show once, destroy. The subclass tells its listener.
 */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;

import io.bidmachine.utils.BMError;

import java.util.UUID;

public abstract class FullscreenAd {

	private final Context context;
	private final String format;
	private final Handler main = BidMachineStandIn.main();
	private final Runnable expire = this::expire;
	private AuctionResult auctionResult;
	private boolean loaded;
	private boolean destroyed;

	protected FullscreenAd(Context context, String format) {
		this.context = context;
		this.format = format;
	}

	protected abstract void onLoaded();

	protected abstract void onLoadFailed(BMError error);

	protected abstract void onShowFailed(BMError error);

	protected abstract void onImpression();

	protected abstract void onClicked();

	protected abstract void onRewarded();

	protected abstract void onClosed(boolean finished);

	protected abstract void onExpired();

	protected void load(final AdRequest request) {
		BidMachineStandIn.record("load " + format + " " + request.placementId);
		// Unlike the real SDK, whose load runs an auction over the network, nothing is sent here:
		// the outcome arrives on a later turn of the main looper.
		main.post(() -> {
			Integer failure = BidMachine.isInitialized() ? BidMachineStandIn.failureFor(request.placementId) : Integer.valueOf(BMError.NOT_INITIALIZED);
			if (destroyed) {
				return;
			}
			if (failure != null) {
				onLoadFailed(new BMError(failure, "failed on request: " + request.placementId));
				return;
			}
			// The result is made up here from a random id and a creative id built from the
			// placement id, where the real SDK takes them from the winning bid.
			auctionResult = new AuctionResult(UUID.randomUUID().toString(), "creative-" + request.placementId, format);
			request.auctionResult = auctionResult;
			loaded = true;
			onLoaded();
			main.postDelayed(expire, BidMachineStandIn.EXPIRY_MILLIS);
		});
	}

	private void expire() {
		loaded = false;
		onExpired();
	}

	public AuctionResult getAuctionResult() {
		return auctionResult;
	}

	public boolean canShow() {
		return loaded;
	}

	public void show() {
		BidMachineStandIn.record("show " + format);
		if (!loaded) {
			main.post(() -> onShowFailed(new BMError(BMError.NOT_LOADED, "no loaded " + format)));
			return;
		}
		loaded = false;
		main.removeCallbacks(expire);
		final boolean[] finished = new boolean[1];
		final Runnable complete = () -> {
			finished[0] = true;
			onRewarded();
		};
		BidMachineStandIn.dialog(context, this::onClicked, () -> {
			main.removeCallbacks(complete);
			onClosed(finished[0]);
		});
		main.post(this::onImpression);
		main.postDelayed(complete, BidMachineStandIn.VIDEO_MILLIS);
	}

	/** Ends the ad: it no longer loads, expires or shows. */
	public void destroy() {
		BidMachineStandIn.record("destroy " + format);
		destroyed = true;
		loaded = false;
		main.removeCallbacks(expire);
	}
}
