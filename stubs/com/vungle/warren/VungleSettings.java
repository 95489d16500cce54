/* Stand-in for the Vungle SDK's init settings (see VungleStandIn): only banner refresh can be set. */
package com.vungle.warren;

public class VungleSettings {

	final boolean bannerRefreshDisabled;

	VungleSettings(boolean bannerRefreshDisabled) {
		this.bannerRefreshDisabled = bannerRefreshDisabled;
	}

	public static class Builder {
		private boolean bannerRefreshDisabled;

		public Builder disableBannerRefresh() {
			bannerRefreshDisabled = true;
			return this;
		}

		public VungleSettings build() {
			return new VungleSettings(bannerRefreshDisabled);
		}
	}
}
