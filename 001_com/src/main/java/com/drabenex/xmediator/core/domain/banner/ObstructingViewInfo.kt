/*
 * Mutable details describing the view that blocks a banner.
 */
package com.drabenex.xmediator.core.domain.banner

data class ObstructingViewInfo(
    var className: String? = null,
    var parentClassname: String? = null,
    var contentDescription: String? = null
)
