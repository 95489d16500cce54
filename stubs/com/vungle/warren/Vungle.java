/*
 * Stand-in for the Vungle SDK's entry point (see VungleStandIn): init, consent, bid token, and the
 * load and play of full-screen ads. Loaded ads are kept by placement id until they play.
 */
package com.vungle.warren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.vungle.warren.error.VungleException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Vungle {

	public enum Consent {
		OPTED_IN, OPTED_OUT
	}

	static Context context;
	private static volatile boolean initialized;
	private static volatile String bidToken;
	/** The markup ("" for none) of the ad loaded for each placement, until it plays. */
	private static final Map<String, String> LOADED = new ConcurrentHashMap<String, String>();

	private Vungle() {
	}

	public static void init(final String appId, Context context, final InitCallback callback, VungleSettings settings) {
		VungleStandIn.record("init " + appId + (settings.bannerRefreshDisabled ? " (banner refresh off)" : ""));
		Vungle.context = context.getApplicationContext();
		VungleStandIn.post(() -> {
			VungleException error = VungleStandIn.errorFor(appId);
			initialized = error == null;
			bidToken = error == null ? UUID.randomUUID().toString() : null;
			if (error == null) {
				callback.onSuccess();
			} else {
				callback.onError(error);
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** The token for server-side bidding: new at each init, null before a successful one. */
	public static String getAvailableBidTokens(Context context) {
		return bidToken;
	}

	public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
		VungleStandIn.record("consent " + consent + " " + consentMessageVersion);
	}

	public static void updateCCPAStatus(Consent consent) {
		VungleStandIn.record("ccpa " + consent);
	}

	public static boolean canPlayAd(String placementId, String adMarkup) {
		return markup(adMarkup).equals(LOADED.get(placementId));
	}

	public static void loadAd(String placementId, String adMarkup, AdConfig config, LoadAdCallback callback) {
		VungleStandIn.record("loadAd " + placementId);
		load(placementId, adMarkup, callback);
	}

	public static void playAd(String placementId, String adMarkup, AdConfig config, PlayAdCallback callback) {
		VungleStandIn.record("playAd " + placementId);
		if (take(placementId, adMarkup, callback)) {
			show(placementId, callback);
		}
	}

	static void load(final String placementId, final String adMarkup, final LoadAdCallback callback) {
		VungleStandIn.post(() -> {
			VungleException error = initialized ? VungleStandIn.errorFor(placementId)
					: new VungleException(VungleException.NOT_INITIALIZED, "Vungle is not initialized");
			if (error != null) {
				callback.onError(placementId, error);
				return;
			}
			LOADED.put(placementId, markup(adMarkup));
			callback.onAdLoad(placementId);
		});
	}

	/** Takes the placement's loaded ad to play it, or tells the callback why it can't play. */
	static boolean take(final String placementId, String adMarkup, final PlayAdCallback callback) {
		final VungleException error = canPlayAd(placementId, adMarkup) ? VungleStandIn.errorFor(placementId)
				: new VungleException(VungleException.AD_NOT_LOADED, "No ad loaded for " + placementId);
		if (error != null) {
			VungleStandIn.post(() -> callback.onError(placementId, error));
			return false;
		}
		LOADED.remove(placementId);
		return true;
	}

	private static String markup(String adMarkup) {
		return adMarkup == null ? "" : adMarkup;
	}

	/** Shows the ad as a dialog: a tap is a click, the video is complete after VIDEO_MILLIS, closing it ends the ad. */
	private static void show(final String placementId, final PlayAdCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final boolean[] completedAndClicked = new boolean[2];
		final Runnable complete = () -> {
			completedAndClicked[0] = true;
			callback.onAdRewarded(placementId);
		};
		TextView creative = VungleStandIn.creative(new TextView(context), Color.rgb(0x2E, 0x7D, 0x32));
		creative.setOnClickListener(v -> {
			completedAndClicked[1] = true;
			callback.onAdClick(placementId);
			callback.onAdLeftApplication(placementId);
		});
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(creative);
		dialog.setOnDismissListener(d -> {
			main.removeCallbacks(complete);
			callback.onAdEnd(placementId, completedAndClicked[0], completedAndClicked[1]);
			callback.onAdEnd(placementId);
		});
		dialog.show();
		main.post(() -> {
			callback.creativeId(UUID.randomUUID().toString());
			callback.onAdStart(placementId);
			callback.onAdViewed(placementId);
		});
		main.postDelayed(complete, VungleStandIn.VIDEO_MILLIS);
	}
}
