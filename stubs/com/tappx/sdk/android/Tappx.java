/*
 * Stand-in for the Tappx SDK's entry point (see TappxStandIn): it hands out the app's one privacy
 * manager, where the consent given to Tappx is kept.
 */
package com.tappx.sdk.android;

import android.content.Context;

public final class Tappx {

	private static final TappxPrivacyManager PRIVACY_MANAGER = new TappxPrivacyManager();

	private Tappx() {
	}

	public static TappxPrivacyManager getPrivacyManager(Context context) {
		return PRIVACY_MANAGER;
	}
}
