package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

private val waterfallCategory = Category("WATERFALL")

/**
 * Defined on Category's companion, so callers can write Category.waterfall.
 */
val Category.Companion.waterfall: Category
    get() = waterfallCategory
