/*
 * Success carries nothing; a failure carries the HttpError that caused it.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Outcome of XMediatorSdk.initialize.
 */
public sealed class InitResult {
    public object Success : InitResult()

    public data class Failure(val httpError: HttpError) : InitResult()
}
