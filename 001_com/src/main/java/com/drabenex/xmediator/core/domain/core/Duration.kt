/*
 * Wraps a millisecond count as a value type. Two instances are equal when their milliseconds
 * match, and toString prints only the raw number.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.time.DurationUnit
import kotlin.time.toDuration

class Duration(private val milliseconds: Long) {

    companion object {
        val ZERO = Duration(0)
        fun fromMilliseconds(milliseconds: Long) = Duration(milliseconds)
    }

    fun inMilliseconds(): Long = milliseconds

    fun toKotlinDuration() = milliseconds.toDuration(DurationUnit.MILLISECONDS)

    /**
     * No clamping happens here, so the result can be negative. For example, 300 minus 500 gives
     * -200.
     */
    internal fun minus(other: Duration) =
        fromMilliseconds(milliseconds - other.milliseconds)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Duration
        return milliseconds == other.milliseconds
    }

    override fun hashCode(): Int = milliseconds.hashCode()

    override fun toString(): String = milliseconds.toString()
}
