package com.weldedor.android.xmediator.core.api

import android.content.Context
import com.drabenex.xmediator.consent.ConsentResolverInternal
import com.drabenex.xmediator.consent.domain.ConsentResolver

/**
 * What the networks ask about the IAB consent the app's CMP stored. Null until the SDK has
 * initialized the resolver, or while no consent string was decoded.
 */
object ConsentUtils {

    internal var consentResolver: ConsentResolver? = null
        private set

    /**
     * Called once by the SDK's initialization: reads the stored values and follows their changes.
     */
    internal fun initialize(context: Context): ConsentResolver =
        ConsentResolverInternal(context).also {
            it.init()
            consentResolver = it
        }

    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? = consentResolver?.hasTcConsent(vendorId)
}
