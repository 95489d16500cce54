package com.drabenex.xmediator.mediation.helium.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val heliumCategory = Category("NW-HELIUM")

internal val Category.Companion.helium: Category get() = heliumCategory

/**
 * The same category under the name the caches and the banner adapter use.
 */
internal val Category.Companion.Helium: Category
    @JvmName("getHeliumCapitalized") get() = heliumCategory
