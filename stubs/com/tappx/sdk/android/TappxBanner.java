/*
 * Stand-in for the Tappx SDK's banner view (see TappxStandIn): a plain view that shows one solid
 * shape of the ad's size once the ad fills. A tap on it is a click. It never refreshes by itself.
 */
package com.tappx.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class TappxBanner extends TextView {

	public enum AdSize {
		BANNER_320x50(320, 50), BANNER_300x250(300, 250), BANNER_728x90(728, 90), SMART_BANNER(0, 50);

		final int widthDp;
		final int heightDp;

		AdSize(int widthDp, int heightDp) {
			this.widthDp = widthDp;
			this.heightDp = heightDp;
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private TappxBannerListener listener;
	private AdSize adSize = AdSize.SMART_BANNER;
	private int loads;

	public TappxBanner(Context context, String adUnitId) {
		super(context);
		this.adUnitId = adUnitId;
		setOnClickListener(v -> {
			if (listener != null) {
				listener.onBannerClicked(this);
			}
		});
	}

	public void setListener(TappxBannerListener listener) {
		this.listener = listener;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setEnableAutoRefresh(boolean enable) {
		TappxStandIn.log("banner " + adUnitId + " auto refresh " + enable);
	}

	public void loadAd() {
		loadAd(new AdRequest());
	}

	public void loadAd(final AdRequest request) {
		TappxStandIn.log("load banner " + adUnitId + " " + adSize + " " + request);
		final int load = ++loads;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (load != loads) {
					return; // destroyed or loaded again meanwhile
				}
				TappxAdError error = TappxStandIn.errorFor(adUnitId);
				if (error != null) {
					if (listener != null) {
						listener.onBannerLoadFailed(TappxBanner.this, error);
					}
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				setMinWidth(adSize.widthDp == 0 ? getResources().getDisplayMetrics().widthPixels : (int) (adSize.widthDp * density));
				setMinHeight((int) (adSize.heightDp * density));
				TappxStandIn.paint(TappxBanner.this, request, Color.rgb(0x15, 0x65, 0xC0));
				if (listener != null) {
					listener.onBannerLoaded(TappxBanner.this);
				}
			}
		});
	}

	/** Drops the ad and takes the view off the screen. */
	public void destroy() {
		loads++;
		setText("");
		setBackgroundColor(Color.TRANSPARENT);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
