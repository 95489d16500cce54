/*
 * Stand-in for the Google Mobile Ads SDK's banner view (see MobileAds): a real view of its ad size
 * that shows one solid colour once an ad fills it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.load(adUnitId, () -> {
			setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		}, errorCode -> {
			if (adListener != null) {
				adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
					resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
		}
	}
}
