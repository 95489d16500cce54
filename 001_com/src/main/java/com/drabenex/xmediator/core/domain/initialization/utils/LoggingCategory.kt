package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every read of Category.init returns the same object.
 */
private val category = Category("INIT")

/**
 * Category used for Init
 */
val Category.Companion.init: Category
    get() = category
