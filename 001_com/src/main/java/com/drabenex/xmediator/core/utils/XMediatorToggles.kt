/*
 * Keeps two sets of string flag names and reports whether each feature is on by checking the named
 * flag against either set. The host app fills the public set through setToggles, while module code
 * fills the internal set, and each call replaces that set's whole contents. Every property reads
 * the sets again on each access, so a later set call changes the results at once. Names ending in
 * "_disabled" make a feature default to on and switch it off when present, while the other names
 * default to off and switch a feature on when present.
 */
package com.drabenex.xmediator.core.utils

import java.util.Locale

object XMediatorToggles {
    private val toggles: MutableSet<String> = mutableSetOf()
    private val internalToggles: MutableSet<String> = mutableSetOf()

    /**
     * A name present in either set counts as present, so the internal set cannot cancel a flag
     * that the public set holds, or the reverse.
     */
    private fun isEnabled(toggle: String) = toggles.contains(toggle) || internalToggles.contains(toggle)

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Clearing first drops every flag from the earlier call, so passing an empty set removes
        // all public flags.
        this.toggles.clear()
        this.toggles.addAll(toggles)
    }

    internal fun setInternalToggles(toggles: Set<String>) {
        internalToggles.clear()
        internalToggles.addAll(toggles)
    }

    /**
     * This is the inverted pattern: the result is true unless the disabling name has been set.
     */
    internal val devicePropertiesEnabled: Boolean
        get() = !isEnabled("xmediator_device_properties_tracking_disabled")

    internal val statsLocalEnabled: Boolean
        get() = !isEnabled("xmediator_historic_cpm_load_stats_properties_disabled")

    /**
     * Builds a new union on each read, where names in both sets appear once, so callers get a
     * snapshot that later set calls do not change.
     */
    internal val all: Set<String>
        get() = toggles + XMediatorToggles.internalToggles

    internal val isConsentResolverEnabled: Boolean
        get() = isEnabled("adapter_consent_resolver")

    internal val isConsentInformationEnabled: Boolean
        get() = !isEnabled("xmediator_consent_information_disabled")

    internal val isCMPConsentStringEnabled: Boolean
        get() = !isEnabled("xmediator_consent_strings_disabled")

    internal val isSendReportsToApiEnabled: Boolean
        get() = !isEnabled("xmediator_send_error_reports_to_api_disabled")

    internal val isSendReportsRetryEnabled: Boolean
        get() = !isEnabled("xmediator_send_error_reports_retry_disabled")

    internal val isCleanWaterfallCacheEnabled: Boolean
        get() = !isEnabled("xmediator_is_clean_waterfall_cache_disabled")

    internal val isApplicationErrorTrackingEnabled: Boolean
        get() = !isEnabled("xmediator_is_application_error_tracking_disabled")

    internal val isCircuitBreakerEnabled: Boolean
        get() = !isEnabled("xmediator_is_circuit_breaker_disabled")

    internal val isBufferEnabled: Boolean
        get() = !isEnabled("xmediator_buffer_disabled")

    internal val isUnexpectedFailToLoadLogEnabled: Boolean
        get() = isEnabled("fullscreen_unexpected_fail_log")

    internal val isDebuggerSuiteEnabled: Boolean
        get() = !isEnabled("xmediator_debugger_suite_disabled")

    internal val isDebuggerSuiteShakeDetectionEnabled: Boolean
        get() = !isEnabled("xmediator_debugger_suite_shake_detection_disabled")

    /**
     * Unlike the inverted properties, this one is true when its name is present, so a true value
     * means the fix is off.
     */
    internal val isLatencyFixDisabled: Boolean
        get() = isEnabled("xmediator_latency_fix_disabled")

    internal val isPopulateExtrasEnabled: Boolean
        get() = isEnabled("xmediator_populate_extras_enabled")

    internal val isBannerManualLoadForceAutorefreshEnabled: Boolean
        get() = isEnabled("banner_manual_load_force_autorefresh")

    internal val isSafeDataBaseEnabled: Boolean
        get() = isEnabled("safe_database")

    internal val isFastFirstImpressionEnabled: Boolean
        get() = !isEnabled("xmediator_fast_first_impression_disabled")

    internal val isBannerAutorefreshV2Enabled: Boolean
        get() = isEnabled("banner_autorefresh_v2")

    internal val isDynamicStatsEnabled: Boolean
        get() = !isEnabled("dynamic_stats_disabled")

    internal val isInstanceSoftTimeoutEnabled: Boolean
        get() = isEnabled("instance_soft_timeout")

    internal val isBannerBlockDescendantsFocusabilityEnabled: Boolean
        get() = !isEnabled("xmediator_banner_block_descendants_focusability_disabled")

    internal val isRemoteLoggingDisabled: Boolean
        get() = isEnabled("xmediator_remote_logging_disabled")

    internal val isDebuggingSuiteHeliumMetaAdapterEnabled: Boolean
        get() = isEnabled("debugging_suite_helium_meta_adapter")

    internal val isAllowBannerDisableAutorefresh: Boolean
        get() = isEnabled("xmediator_allow_banner_disable_autorefresh")

    internal val isCleanSavedIsChildDirectedEnabled: Boolean
        get() = isEnabled("xmediator_clean_saved_is_child_directed_enabled")

    internal val isMetaViaAdMobDebugEnabled: Boolean
        get() = isEnabled("xmediator_is_meta_via_admob_debug_enabled")

    internal val isAdOpportunityEnabled: Boolean
        get() = isEnabled("ad_opportunity")

    /**
     * A null network name always gives false. For "AdMob" with "banner", the name is lowercased to
     * "admob", and the result is true if either
     * "xmediator_all_networks_sdk_banner_impression_enabled" or
     * "xmediator_admob_sdk_banner_impression_enabled" is set, unless
     * "xmediator_admob_sdk_banner_impression_disabled" is also set. A per-network disable
     * therefore overrides the all-networks enable.
     */
    private fun trackNetworkSdkImpressionEnabled(networkName: String?, adType: String): Boolean {
        if (networkName == null) return false
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is, so the
        // built names match the stored flags.
        val networkNameLowerCase = networkName.lowercase(Locale.ENGLISH)
        return (isEnabled("xmediator_all_networks_sdk_${adType}_impression_enabled") ||
                isEnabled("xmediator_${networkNameLowerCase}_sdk_${adType}_impression_enabled")) &&
                !(isEnabled("xmediator_${networkNameLowerCase}_sdk_${adType}_impression_disabled"))
    }

    /**
     * Only "banner" and "fullscreen" are passed as the ad type, so only those two families of flag
     * names are ever looked up.
     */
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean =
        trackNetworkSdkImpressionEnabled(networkName, "banner")

    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean =
        trackNetworkSdkImpressionEnabled(networkName, "fullscreen")

    internal val bannerImpressionErrorEnabled: Boolean
        get() = !isEnabled("banner_impression_error_disabled")

    internal val bannerAppBidderSizeEnabled: Boolean
        get() = !isEnabled("xmediator_banner_app_bidder_size_disabled")

    internal val debuggingSuiteDeveloperSettings: Boolean
        get() = isEnabled("debugging_suite_developer_settings")

    internal val debuggingSuiteHeliumAdapters: Boolean
        get() = !isEnabled("debugging_suite_helium_adapters_disabled")

    internal val xifaInAdapterEnabled: Boolean
        get() = isEnabled("xifa_in_adapter")

    internal val fullscreenRelaxedStateMachineEnabled: Boolean
        get() = isEnabled("xmediator_fullscreen_relaxed_state_machine_enabled")

    internal val bannerDestroyOnRefresh: Boolean
        get() = isEnabled("banner_destroy_on_refresh")

    internal val isRecoveryUnexpectedFailEnabled: Boolean
        get() = isEnabled("fullscreen_recovery_unexpected_fail")

    internal val isFullscreenRefactorEnabled: Boolean
        get() = isEnabled("fullscreen_refactor")

    internal val isWaterfallPacingEnabled: Boolean
        get() = !isEnabled("waterfall_pacing_disabled")

    internal val bannerExponentialBackoffDisabled: Boolean
        get() = isEnabled("xmediator_banner_exponential_backoff_disabled")

    internal val isClientSessionIdForStatsEnabled: Boolean
        get() = !isEnabled("client_session_id_for_stats_disabled")

    internal val clientSessionResetDisabled: Boolean
        get() = isEnabled("client_session_reset_disabled")

    internal val isRequestBodyCompressionEnabled: Boolean
        get() = !isEnabled("request_body_compression_disabled")

    internal val detectStrictModeViolationsEnabled: Boolean
        get() = isEnabled("xmediator_detect_strict_mode_violations_enabled")

    internal val crashTrackingEnabled: Boolean
        get() = !isEnabled("xmediator_crash_tracking_disabled")

    internal val anrTrackingEnabled: Boolean
        get() = !isEnabled("xmediator_anr_tracking_disabled")

    internal val healthTrackingEnabled: Boolean
        get() = isEnabled("xmediator_health_tracking_enabled")

    internal val trackWebViewProperties: Boolean
        get() = isEnabled("track_web_view_properties")

    internal val isAllowBannerReloadingEnabled: Boolean
        get() = !isEnabled("xmediator_allow_banner_ads_reloading_disabled")

    internal val adapterVersionsEnabled: Boolean
        get() = !isEnabled("xmediator_adapter_versions_disabled")

    internal val useMediationActivity: Boolean
        get() = isEnabled("xmediator_use_mediation_activity")

    internal val viewabilityObstructionDisabled: Boolean
        get() = isEnabled("banner_viewability_obstructed_disabled")

    internal val bannerRequestCancellingFixEnabled: Boolean
        get() = !isEnabled("xmediator_banner_request_cancelling_fix_disabled")

    internal val initMessageLogEnabled: Boolean
        get() = !isEnabled("xmediator_init_message_log_disabled")

    internal val forceTestDevice: Boolean
        get() = isEnabled("xmediator_force_test_device")

    internal val trackNativeCrashes: Boolean
        get() = isEnabled("track_native_crashes")

    internal val trackingEnabled: Boolean
        get() = !isEnabled("xmediator_tracking_disabled")

    /**
     * Live testing also needs the debugger suite, so setting "xmediator_debugger_suite_disabled"
     * turns it off as well.
     */
    internal val liveTestingEnabled: Boolean
        get() = !isEnabled("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled
}
