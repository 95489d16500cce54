/*
 * Converts the millisecond clock to whole seconds, dropping the remainder.
 */
package com.drabenex.xmediator.core.domain.core

fun TimeProvider.nowInSeconds(): Long = nowInMilliseconds() / 1000
