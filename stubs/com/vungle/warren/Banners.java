/* Stand-in for the Vungle SDK's banner calls (see VungleStandIn): a banner loads like any ad, then becomes a view. */
package com.vungle.warren;

public final class Banners {

	private Banners() {
	}

	public static void loadBanner(String placementId, String adMarkup, AdConfig.AdSize size, LoadAdCallback callback) {
		VungleStandIn.record("loadBanner " + placementId + " " + size);
		Vungle.load(placementId, adMarkup, callback);
	}

	/** The placement's loaded banner as a view, or null (and the callback's onError) when none is loaded. */
	public static VungleBanner getBanner(String placementId, String adMarkup, AdConfig.AdSize size, PlayAdCallback callback) {
		VungleStandIn.record("getBanner " + placementId);
		return Vungle.take(placementId, adMarkup, callback) ? new VungleBanner(Vungle.context, placementId, size, callback) : null;
	}
}
