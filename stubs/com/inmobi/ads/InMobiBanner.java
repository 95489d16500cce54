/*
 * Stand-in for the InMobi SDK's banner view (see com.inmobi.sdk.InMobiSdk). It takes either
 * listener style: the older BannerAdListener or the newer listeners.BannerAdEventListener. The newer
 * listener also hears a tap on a loaded banner as a click, and, once a loaded banner is on the
 * screen, that it is displayed and then its impression.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends View {

	private final long placementId;
	private BannerAdListener bannerAdListener;
	private BannerAdEventListener eventListener;
	private int widthDp = 320;
	private int heightDp = 50;
	private boolean loaded;
	private boolean impressed;

	public InMobiBanner(Context context, long placementId) {
		super(context);
		this.placementId = placementId;
		setOnClickListener(v -> {
			if (loaded && eventListener != null) {
				eventListener.onAdClicked(this, new HashMap<Object, Object>());
			}
		});
	}

	public void setListener(BannerAdListener listener) {
		bannerAdListener = listener;
	}

	public void setListener(BannerAdEventListener listener) {
		eventListener = listener;
	}

	public void setBannerSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	public void load() {
		// The stub fills only on a positive placement id and makes no request, unlike InMobi,
		// which fetches the ad from its servers.
		InMobiAdRequestStatus.load(placementId, status -> {
			loaded = status == null;
			if (loaded) {
				setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
				if (bannerAdListener != null) {
					bannerAdListener.onAdLoadSucceeded(this);
				}
				if (eventListener != null) {
					eventListener.onAdLoadSucceeded(this, new AdMetaInfo());
				}
				impressIfShown();
			} else {
				if (bannerAdListener != null) {
					bannerAdListener.onAdLoadFailed(this, status);
				}
				if (eventListener != null) {
					eventListener.onAdLoadFailed(this, status);
				}
			}
		});
	}

	public void destroy() {
		loaded = false;
		bannerAdListener = null;
		eventListener = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		impressIfShown();
	}

	private void impressIfShown() {
		if (loaded && !impressed && isAttachedToWindow() && eventListener != null) {
			impressed = true;
			eventListener.onAdDisplayed(this);
			eventListener.onAdImpression(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(widthDp * density), widthMeasureSpec),
				resolveSize(Math.round(heightDp * density), heightMeasureSpec));
	}

	public interface BannerAdListener {

		void onAdLoadSucceeded(InMobiBanner banner);

		void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

		void onAdDisplayed(InMobiBanner banner);

		void onAdDismissed(InMobiBanner banner);

		void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

		void onUserLeftApplication(InMobiBanner banner);

		void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
	}
}
