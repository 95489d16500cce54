/*
 * Stand-in for the StartApp SDK's banner (see StartAppSDK), which loads its ad as soon as it is made.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends View {

	public Banner(Context context, BannerListener listener) {
		super(context);
		StartAppSDK.post(() -> {
			if (StartAppSDK.initialised()) {
				setBackgroundColor(Color.rgb(0x00, 0x83, 0x8F));
				listener.onReceiveAd(this);
			} else {
				listener.onFailedToReceiveAd(this);
			}
		});
	}
}
