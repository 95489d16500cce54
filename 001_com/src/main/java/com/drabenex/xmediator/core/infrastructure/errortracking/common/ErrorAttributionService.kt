/*
 * Decides which error rule a crash or hang belongs to by matching stack frame class names against
 * rule terms. The throwable overload walks the cause chain, passing each stack to the array
 * overload. When the application tracking toggle is on, both fall back to the application rule
 * instead of null.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.RulesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ErrorAttributionService(
    private val rulesRepository: RulesRepository
) {

    fun findRelatedError(throwable: Throwable): ErrorRule? {
        var visibleThrowable: Throwable? = throwable
        var lastVisibleThrowable: Throwable? = null
        // Walks the cause chain and stops at a throwable that is its own cause. With application
        // tracking enabled, the application rule is used only when no throwable matches another rule.
        while (visibleThrowable != null && visibleThrowable != lastVisibleThrowable) {
            val errorRule = findRelatedError(stacktrace = visibleThrowable.stackTrace)
            if (errorRule != null && errorRule != ErrorRule.application) {
                return errorRule
            }
            lastVisibleThrowable = visibleThrowable
            visibleThrowable = visibleThrowable.cause
        }
        return if (XMediatorToggles.isApplicationErrorTrackingEnabled) ErrorRule.application else null
    }

    fun findRelatedError(stacktrace: Array<StackTraceElement>): ErrorRule? {
        for (element in stacktrace) {
            // Rules are fetched again for each frame. The topmost frame with any match wins, and
            // among rules the first in repository order; e.g. term "ads.sdk" matches class
            // "com.ads.sdk.Loader".
            val rule = rulesRepository.findAllRules().firstOrNull { rule ->
                rule.terms.any { component ->
                    element.className.contains(component)
                }
            }
            if (rule != null) {
                return rule
            }
        }
        return if (XMediatorToggles.isApplicationErrorTrackingEnabled) ErrorRule.application else null
    }
}
