/*
 * Stand-in for a Pangle banner ad (see PangleStandIn): a plain view of its size that is showed once
 * it is first on the screen; a tap on it is a click. destroy() takes it off the screen and silences it.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.PangleStandIn;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.Map;

public final class PAGBannerAd {

	private final String placementId;
	private final Map<String, Object> mediaExtraInfo;
	private final TextView view;
	private PAGBannerAdInteractionListener listener;

	private PAGBannerAd(String placementId, PAGBannerSize size) {
		this.placementId = placementId;
		this.mediaExtraInfo = PangleStandIn.mediaExtraInfo(placementId);
		this.view = new TextView(PangleStandIn.context) {
			private boolean showed;

			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				if (!showed) {
					showed = true;
					PangleStandIn.post(() -> {
						if (listener != null) listener.onAdShowed();
					});
				}
			}
		};
		PangleStandIn.creative(view, Color.rgb(0x00, 0x83, 0x8F));
		float density = view.getResources().getDisplayMetrics().density;
		view.setMinWidth((int) (size.width * density));
		view.setMinHeight((int) (size.height * density));
		view.setOnClickListener(v -> {
			if (listener != null) listener.onAdClicked();
		});
	}

	/** Loads a banner for the placement; the listener gets it, or the error. */
	public static void loadAd(final String placementId, final PAGBannerRequest request, final PAGBannerAdLoadListener listener) {
		PangleStandIn.record("load banner " + placementId);
		PangleStandIn.post(() -> {
			Integer failure = PAGSdk.isInitSuccess() ? PangleStandIn.failureFor(placementId) : Integer.valueOf(PangleStandIn.NOT_INITIALIZED);
			if (failure != null) {
				listener.onError(failure, "failed on request: " + placementId);
			} else {
				listener.onAdLoaded(new PAGBannerAd(placementId, request.size));
			}
		});
	}

	public Map<String, Object> getMediaExtraInfo() {
		return mediaExtraInfo;
	}

	public void win(Double price) {
		PangleStandIn.record("win " + placementId + " " + price);
	}

	public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
		this.listener = listener;
	}

	public View getBannerView() {
		return view;
	}

	public void destroy() {
		PangleStandIn.record("destroy banner " + placementId);
		listener = null;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
