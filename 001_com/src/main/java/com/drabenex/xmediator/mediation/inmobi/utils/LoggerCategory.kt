/*
 * One shared NW-INMOBI Category, reached as Category.inMobi by InMobi code.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val inMobiCategory = Category("NW-INMOBI")

internal val Category.Companion.inMobi: Category get() = inMobiCategory
