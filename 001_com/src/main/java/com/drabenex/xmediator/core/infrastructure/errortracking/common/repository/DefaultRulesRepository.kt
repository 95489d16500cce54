/*
 * Holds a fixed, in-memory table of error rules and serves it through the RulesRepository
 * interface. Each rule pairs a short network name with one or more package-name prefixes. The
 * table lives in a private companion object, so it is built once per process on first use. Every
 * findAllRules call hands back that same set, and nothing is read from disk or network.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

internal class DefaultRulesRepository : RulesRepository {
    /**
     * Returns the shared set itself rather than a copy. Its read-only Set type keeps callers from
     * adding rules, and setOf keeps iteration in declaration order, ending with the xmediator
     * rule.
     */
    override fun findAllRules(): Set<ErrorRule> = errorRules

    /**
     * Private, so the rules can only be reached through findAllRules.
     */
    private companion object {
        /**
         * Built once and returned to every caller. Some networks list several roots, including
         * vendor-specific "com.iab.omid.library" packages. Prefixes can overlap:
         * "com.drabenex.xmediator.mediation.ra" also starts with the xmediator prefix.
         */
        private val errorRules = setOf(
            ErrorRule("adcolony", setOf("com.adcolony.sdk")),
            ErrorRule("adview", setOf("com.advg")),
            ErrorRule("aps", setOf("com.amazon.device.ads")),
            ErrorRule("chartboost", setOf("com.chartboost.sdk")),
            ErrorRule("criteo", setOf("com.criteo.publisher")),
            ErrorRule("facebook", setOf("com.facebook.ads")),
            ErrorRule("fyber", setOf("com.fyber.inneractive.sdk", "com.iab.omid.library.fyber")),
            ErrorRule("google", setOf("com.google.android.gms.ads")),
            ErrorRule("draratix", setOf("com.draratix.android", "com.iab.omid.library.jungroup")),
            ErrorRule("inmobi", setOf("com.inmobi")),
            ErrorRule("ironsource", setOf("com.ironsource")),
            ErrorRule("mintegral", setOf("com.mbridge.msdk")),
            ErrorRule("ogury", setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")),
            ErrorRule("pangle", setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight")),
            ErrorRule("richaudience", setOf("com.drabenex.xmediator.mediation.ra")),
            ErrorRule("stack", setOf("io.bidmachine", "com.explorestack")),
            ErrorRule("startio", setOf("com.startapp", "com.iab.omid.library.startio")),
            ErrorRule("unity", setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")),
            ErrorRule("vungle", setOf("com.vungle.warren")),
            ErrorRule("pollfish", setOf("com.pollfish")),
            ErrorRule("xmediator", setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android")),
        )
    }
}
