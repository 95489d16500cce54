/* Stand-in for the Pangle SDK's banner request (see PangleStandIn): the banner's size. */
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerRequest {

	final PAGBannerSize size;

	public PAGBannerRequest(PAGBannerSize size) {
		this.size = size;
	}
}
