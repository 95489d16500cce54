/*
 * Names a component and the class-name substrings that attribute a stack frame to it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

internal class ErrorRule(
    val component: String,
    val terms: Set<String>
) {
    companion object {
        internal val application = ErrorRule("application", setOf())
    }
}
