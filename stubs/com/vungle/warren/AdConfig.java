/* Stand-in for the Vungle SDK's ad settings (see VungleStandIn): only the banner sizes. */
package com.vungle.warren;

public class AdConfig {

	public enum AdSize {
		BANNER(320, 50), BANNER_LEADERBOARD(728, 90), VUNGLE_MREC(300, 250);

		final int widthDp;
		final int heightDp;

		AdSize(int widthDp, int heightDp) {
			this.widthDp = widthDp;
			this.heightDp = heightDp;
		}
	}
}
