/* Stand-in for the Pangle SDK's banner interaction listener (see PangleStandIn); the stand-in's banners are never dismissed. */
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
	void onAdShowed();

	void onAdClicked();

	void onAdDismissed();
}
