package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.domain.context.MediationActivity
import java.lang.ref.WeakReference

/**
 * The placement-keyed API, over the same core as XMediatorSdk: start the SDK once, then ask for ads
 * by placement id. Ads are made with the activity given to startWith; when that one is gone, with
 * a MediationActivity started for the purpose.
 */
object XMediatorAds {
    private var activity: WeakReference<Activity>? = null
    private var context: Context? = null
    private val banner = BannerAds()
    private val interstitial = InterstitialAds()
    private val rewarded = RewardedAds()

    /**
     * Starts the SDK (XMediatorSdk.initialize); a start already done for this app and key (through
     * either API) or under way is not repeated, the callback gets its result.
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit = {},
    ) {
        this.activity = WeakReference(activity)
        context = activity.applicationContext
        val started = DIComponent.graph?.let { it.initialized && it.application === activity.application && it.appKey == appKey }
        if (started == true) initCallback(InitResult.Success) else XMediatorSdk.initialize(activity, appKey, initSettings, initCallback)
    }

    /** Null while the app has given no consent information. */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation? =
        XMediatorSdk.consentInformation.takeUnless { it == ConsentInformation() }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) = XMediatorSdk.setConsentInformation(consentInformation)

    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) = XMediatorSdk.setUserProperties(userProperties)

    @JvmStatic
    fun openDebuggingSuite(context: Context) = XMediatorSdk.openDebuggingSuite(context)

    @JvmStatic
    fun getBanner(): BannerAds = banner

    @JvmStatic
    fun getInterstitial(): InterstitialAds = interstitial

    @JvmStatic
    fun getRewarded(): RewardedAds = rewarded

    /** The start's activity while it lives, else the last MediationActivity. */
    internal fun currentActivity(): Activity? =
        activity?.get()?.takeUnless { it.isDestroyed } ?: MediationActivity.instance

    /** The start's activity while it lives, else a MediationActivity started now. */
    internal suspend fun activity(): Activity? =
        activity?.get()?.takeUnless { it.isDestroyed }
            ?: context?.let { MediationActivity.createAndWait(it); MediationActivity.instance }
}
