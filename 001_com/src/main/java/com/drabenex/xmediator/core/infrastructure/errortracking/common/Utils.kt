/*
 * Joins stack frames with "|" into one line, using each frame's toString.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

internal fun Array<StackTraceElement>.toSingleLineString(): String {
    return joinToString(separator = "|")
}
