/*
 * Maps each tracking event to the path segment that NotifierApi.notify expects.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi

/**
 * The when has no else branch, so adding an Event value makes this fail to compile until that
 * value is given a segment.
 */
internal fun Event.eventName(): String = when (this) {
    Event.MatchedRequest -> NotifierApi.EventName.MATCHED_REQUEST
    Event.UnmatchedRequest -> NotifierApi.EventName.UNMATCHED_REQUEST
    Event.Impression -> NotifierApi.EventName.IMPRESSION
    Event.ImpressionError -> NotifierApi.EventName.IMPRESSION_ERROR
    Event.Click -> NotifierApi.EventName.CLICK
    Event.EarnedReward -> NotifierApi.EventName.EARNED_REWARD
}
