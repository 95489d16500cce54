/*
 * Stand-in for the Vungle SDK's banner view (see VungleStandIn): one solid shape of its size. Once on
 * the screen it starts and counts its impression; a tap on it is a click. It never refreshes.
 */
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class VungleBanner extends TextView {

	private final String placementId;
	private PlayAdCallback callback;
	private boolean started;

	VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
		super(context);
		this.placementId = placementId;
		this.callback = callback;
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.widthDp * density));
		setMinHeight((int) (size.heightDp * density));
		VungleStandIn.creative(this, Color.rgb(0xEF, 0x6C, 0x00));
		setOnClickListener(v -> {
			if (this.callback != null) {
				this.callback.onAdClick(placementId);
				this.callback.onAdLeftApplication(placementId);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (started) {
			return;
		}
		started = true;
		VungleStandIn.post(() -> {
			if (callback != null) {
				callback.onAdStart(placementId);
				callback.onAdViewed(placementId);
			}
		});
	}

	/** Ends the banner: it leaves the screen and calls nothing more. */
	public void destroyAd() {
		VungleStandIn.record("destroyAd " + placementId);
		callback = null;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
