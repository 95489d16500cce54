package com.drabenex.xmediator.core.domain.tracking

/**
 * The ad events notified to the backend.
 */
internal sealed class Event {
    object MatchedRequest : Event()

    object UnmatchedRequest : Event()

    object Impression : Event()

    object ImpressionError : Event()

    object Click : Event()

    object EarnedReward : Event()
}
