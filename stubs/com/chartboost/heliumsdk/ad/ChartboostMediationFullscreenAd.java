/*
 * Stand-in for the Chartboost Mediation SDK's full-screen ad (see HeliumStandIn): the winner of a
 * placement's auction. It shows once, as a plain dialog: a tap is a click, the reward comes after
 * HeliumStandIn.VIDEO_MILLIS, closing it closes the ad. An invalidated ad no longer shows.
 */
package com.chartboost.heliumsdk.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.chartboost.heliumsdk.HeliumStandIn;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.Map;

/**
 * No expiry is modelled here: onAdExpired is never called, while the real SDK uses it to report a
 * loaded ad that expired before it was shown.
 */
public class ChartboostMediationFullscreenAd {

	private final String placement;
	private final Map<String, String> winningBidInfo;
	private ChartboostMediationFullscreenAdListener listener;
	private boolean used;

	public ChartboostMediationFullscreenAd(String placement, Map<String, String> winningBidInfo, ChartboostMediationFullscreenAdListener listener) {
		this.placement = placement;
		this.winningBidInfo = winningBidInfo;
		this.listener = listener;
	}

	public Map<String, String> getWinningBidInfo() {
		return winningBidInfo;
	}

	public void setListener(ChartboostMediationFullscreenAdListener listener) {
		this.listener = listener;
	}

	public void invalidate() {
		HeliumStandIn.record("invalidate " + placement);
		used = true;
	}

	public void showFullscreenAdFromJava(Context context, final ChartboostMediationFullscreenAdShowListener showListener) {
		HeliumStandIn.record("show " + placement);
		final ChartboostMediationError error = used ? ChartboostMediationError.SHOW_FAILED : HeliumStandIn.failure(placement);
		if (error != null) {
			HeliumStandIn.post(() -> showListener.onAdShown(new ChartboostMediationAdShowResult(error)));
			return;
		}
		used = true;
		final Handler main = new Handler(Looper.getMainLooper());
		final Runnable reward = () -> listener.onAdRewarded(this);
		TextView creative = HeliumStandIn.creative(new TextView(context), Color.rgb(0x15, 0x65, 0xC0));
		creative.setOnClickListener(v -> listener.onAdClicked(this));
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(creative);
		dialog.setOnDismissListener(d -> {
			main.removeCallbacks(reward);
			listener.onAdClosed(this, null);
		});
		dialog.show();
		main.post(() -> {
			showListener.onAdShown(new ChartboostMediationAdShowResult(null));
			listener.onAdImpressionRecorded(this);
		});
		main.postDelayed(reward, HeliumStandIn.VIDEO_MILLIS);
	}
}
