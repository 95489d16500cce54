/*
 * Stand-in for the InMobi SDK (com.inmobi): only the members that the app's code calls, the older
 * mediation event's and the mediation SDK's InMobi adapter's. Ads load on the main looper and then
 * call their listeners: they fill for a positive placement id and fail with REQUEST_INVALID
 * otherwise. A banner is a solid coloured view, with an impression once it is loaded and on screen;
 * a loaded interstitial, once shown, is displayed and then dismissed.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {

	public static void init(Context context, String accountId) {
		Log.i("InMobi", "init " + accountId);
	}
}
