/*
 * Holds the single Stack log category that getStack returns to every caller.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val stackCategory = Category("NW-STACK")

internal fun Category.Companion.getStack(): Category = stackCategory
