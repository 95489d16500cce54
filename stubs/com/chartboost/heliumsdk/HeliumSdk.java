/*
 * Stand-in for the Chartboost Mediation SDK's entry point (see HeliumStandIn): start, and the load of
 * full-screen ads.
 */
package com.chartboost.heliumsdk;

import android.content.Context;

import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.UUID;

public final class HeliumSdk {

	public interface HeliumSdkListener {
		/** error is null when the SDK started. */
		void didInitialize(ChartboostMediationAdException error);
	}

	static volatile boolean started;

	private HeliumSdk() {
	}

	/**
	 * The context and appSignature are ignored here, so only the app id decides the outcome,
	 * whereas the real SDK starts with the app id and signature together.
	 */
	public static void start(Context context, final String appId, String appSignature, final HeliumSdkListener listener) {
		HeliumStandIn.record("start " + appId);
		HeliumStandIn.post(() -> {
			ChartboostMediationError error = HeliumStandIn.FAILING.get(appId);
			started = started || error == null;
			listener.didInitialize(error == null ? null : new ChartboostMediationAdException(error));
		});
	}

	/** Runs the placement's auction; the winner's ad, or the error, comes to the load listener. */
	public static void loadFullscreenAdFromJava(Context context, ChartboostMediationAdLoadRequest request,
			ChartboostMediationFullscreenAdListener adListener, ChartboostMediationFullscreenAdLoadListener loadListener) {
		final String placement = request.getPlacementName();
		HeliumStandIn.record("loadFullscreen " + placement);
		HeliumStandIn.post(() -> {
			ChartboostMediationError error = HeliumStandIn.failure(placement);
			ChartboostMediationFullscreenAd ad = error == null
					? new ChartboostMediationFullscreenAd(placement, HeliumStandIn.auction(placement), adListener) : null;
			loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(ad, UUID.randomUUID().toString(), error));
		});
	}
}
