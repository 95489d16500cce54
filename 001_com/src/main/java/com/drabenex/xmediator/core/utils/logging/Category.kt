/*
 * Wraps a marker string as a log category. As an inline value class, equality is by marker, so
 * Category("BANNER") equals Category.banner.
 */
package com.drabenex.xmediator.core.utils.logging

import kotlin.jvm.JvmInline

@JvmInline
value class Category(val marker: String) {

    companion object {
        /**
         * Only the default category is public, and the rest are internal to the module.
         */
        val default = Category("DEFAULT")
        internal val prebid = Category("PREBID")
        internal val banner = Category("BANNER")
        internal val interstitial = Category("INTERSTITIAL")
        internal val rewarded = Category("REWARDED")
    }

}
