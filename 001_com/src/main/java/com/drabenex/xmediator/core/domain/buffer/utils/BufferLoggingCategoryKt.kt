/*
 * Exposes one shared BUFFER logging category as a Category companion extension.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val BUFFER = Category("BUFFER")

val Category.Companion.Buffer: Category
    get() = BUFFER
