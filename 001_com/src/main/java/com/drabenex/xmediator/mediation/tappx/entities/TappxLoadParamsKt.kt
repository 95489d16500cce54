package com.drabenex.xmediator.mediation.tappx.entities

import com.tappx.sdk.android.AdRequest

/**
 * Converts [TappxLoadParams] into a [AdRequest] used to request ads from the Tappx SDK.
 *
 * @receiver [TappxLoadParams] containing the necessary configuration for the Tappx ad request.
 * @return An [AdRequest] object with the test flag, SDK type and endpoint set.
 */
fun TappxLoadParams.toAdRequest(): AdRequest =
    AdRequest().apply {
        useTestAds(test)
        // Fixed SDK type string, sent with every request whatever the params hold.
        sdkType("weldedor_android")
        // Passed through unchanged, including null when the map has no endpoint.
        setEndpoint(endpoint)
    }
