package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val mintegralCategory = Category("NW-MINTEGRAL")

/**
 * The adapters name it both ways, as a property and as a function; the property's JVM getter gets
 * another name so the two don't clash.
 */
@get:JvmName("mintegralCategory")
internal val Category.Companion.mintegral: Category get() = mintegralCategory

internal fun Category.Companion.getMintegral(): Category = mintegralCategory
