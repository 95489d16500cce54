package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.google.android.gms.ads.MobileAds

/**
 * Opens Google's ad inspector; onClosed runs when it is closed. The debugging suite's developer
 * settings call it by reflection (AdInspectorUtilsKt.openAdInspector(Context, Runnable)).
 */
fun openAdInspector(context: Context, onClosed: Runnable) {
    MobileAds.openAdInspector(context) { onClosed.run() }
}
