/*
 * Contract that suspends and then supplies the XIfa value as a string.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface XIfaProvider {
    suspend fun provide(): String
}
