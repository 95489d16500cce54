package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The SDK starts once, for one app: it remembers the app of the successful init.
 */
internal class SingleInit {
    @Volatile
    private var initParams: MintegralInitParams? = null

    fun wasInitializedWith(params: MintegralInitParams) {
        initParams = params
    }

    /**
     * false before an init, true for the app it started with, ReInitialization for another app.
     */
    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        val initialized = initParams ?: return success(false)
        return if (initialized.appId == params.appId && initialized.appKey == params.appKey) {
            success(true)
        } else {
            error(AdapterLoadError.ReInitialization)
        }
    }
}
