/*
 * Starts the InMobi SDK from the partner's account_id and creates banner adapters from placement
 * ids. A successful initialize is what makes isInitialized report true. A banner adapter needs
 * only a parsable placement id: createBannerAdapter does not check the started flag.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.sdk.InMobiSdk
import java.lang.ref.WeakReference

/**
 * InMobi as the core finds it by its class name: the SDK starts with the account id of the params,
 * and serves banners.
 */
class XMediatorInMobiMediationNetwork : MediationNetwork {

    /**
     * Set after InMobiSdk.init returns, with no result checked, and never cleared.
     */
    private var initialized = false

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        val accountId = params["account_id"] as? String
        // A missing, non-String, empty or whitespace-only account_id fails before the SDK is
        // touched, and the flag stays as it was.
        if (accountId.isNullOrBlank()) return error(AdapterLoadError.Initialization)
        XMediatorLogger.info(Category.inMobi) { "initialize: $accountId" }
        InMobiSdk.init(applicationContext, accountId)
        initialized = true
        return success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(initialized)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // InMobiLoadParams accepts a number or numeric text for placement_id; anything else
        // becomes InvalidConfiguration.
        val loadParams = InMobiLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(InMobiBannerAdapter(application, loadParams, bannerSize))
    }
}
