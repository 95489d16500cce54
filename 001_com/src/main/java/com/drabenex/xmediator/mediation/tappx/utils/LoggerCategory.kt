/*
 * Defines the Tappx log category and a short UUID label: the text before the first hyphen.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.logging.Category
import java.util.UUID

private val tappxCategory = Category("NW-TAPPX")

internal val Category.Companion.tappx: Category get() = tappxCategory

internal fun UUID.short(): String = toString().split("-").first()
