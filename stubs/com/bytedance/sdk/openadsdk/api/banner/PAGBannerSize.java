/* Stand-in for the Pangle SDK's banner size in dp (see PangleStandIn). */
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerSize {

	final int width;
	final int height;

	public PAGBannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
