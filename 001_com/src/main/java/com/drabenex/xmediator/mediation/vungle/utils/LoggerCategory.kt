/*
 * Holds the one Vungle log category, read through the vungle property.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val vungleCategory = Category("NW-VUNGLE")

internal val Category.Companion.vungle: Category get() = vungleCategory
