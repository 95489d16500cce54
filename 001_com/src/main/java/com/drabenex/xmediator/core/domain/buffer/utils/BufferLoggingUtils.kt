/*
 * Defines the BUFFER logging category and debug and info helpers that send messages under it to
 * XMediatorLogger.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val bufferCategory = Category("BUFFER")

val Category.Companion.Buffer: Category
    get() {
        return bufferCategory
    }

/**
 * The message lambda is handed on unevaluated, so when it runs is up to XMediatorLogger.
 */
internal inline fun logDebug(crossinline message: () -> String) {
    XMediatorLogger.debug(Category.Buffer) { message() }
}

internal inline fun logInfo(crossinline message: () -> String) {
    XMediatorLogger.info(Category.Buffer) { message() }
}
