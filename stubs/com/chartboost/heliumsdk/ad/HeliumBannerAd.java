/*
 * Stand-in for the Chartboost Mediation SDK's banner (see HeliumStandIn): load runs the placement's
 * auction and the winner shows as one solid shape of the banner's size. Once filled and on the screen
 * it counts its impression; a tap on it is a click. destroy takes it off the screen and silences it.
 */
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chartboost.heliumsdk.HeliumStandIn;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.Collections;
import java.util.UUID;

public class HeliumBannerAd extends FrameLayout {

	public enum HeliumBannerSize {
		STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

		final int widthDp;
		final int heightDp;

		HeliumBannerSize(int widthDp, int heightDp) {
			this.widthDp = widthDp;
			this.heightDp = heightDp;
		}
	}

	private final String placementName;
	private final HeliumBannerSize size;
	private HeliumBannerAdListener listener;
	private boolean filled;
	private boolean impressed;
	private boolean destroyed;

	public HeliumBannerAd(Context context, String placementName, HeliumBannerSize size, HeliumBannerAdListener listener) {
		super(context);
		this.placementName = placementName;
		this.size = size;
		this.listener = listener;
	}

	public HeliumBannerAdListener getHeliumBannerAdListener() {
		return listener;
	}

	public void setHeliumBannerAdListener(HeliumBannerAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		HeliumStandIn.record("loadBanner " + placementName + " " + size);
		HeliumStandIn.post(() -> {
			if (destroyed) return;
			ChartboostMediationError error = HeliumStandIn.failure(placementName);
			if (error == null) {
				float density = getResources().getDisplayMetrics().density;
				TextView creative = HeliumStandIn.creative(new TextView(getContext()), Color.rgb(0x6A, 0x1B, 0x9A));
				creative.setOnClickListener(v -> {
					if (!destroyed && listener != null) listener.onAdClicked(placementName);
				});
				removeAllViews();
				addView(creative, new LayoutParams((int) (size.widthDp * density), (int) (size.heightDp * density), Gravity.CENTER));
				filled = true;
			}
			listener.onAdCached(placementName, UUID.randomUUID().toString(),
					error == null ? HeliumStandIn.auction(placementName) : Collections.<String, String>emptyMap(),
					error == null ? null : new ChartboostMediationAdException(error));
			countImpression();
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		HeliumStandIn.post(this::countImpression);
	}

	private void countImpression() {
		if (filled && !impressed && !destroyed && isAttachedToWindow() && listener != null) {
			impressed = true;
			listener.onAdImpressionRecorded(placementName);
		}
	}

	public void destroy() {
		HeliumStandIn.record("destroyBanner " + placementName);
		destroyed = true;
		removeAllViews();
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
