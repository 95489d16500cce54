package com.drabenex.xmediator.consent

import com.drabenex.xmediator.core.utils.logging.Category

private val category = Category("CONSENT")

/**
 * Category used for the consent resolver
 */
internal val Category.Companion.consent: Category
    get() = category
