package com.drabenex.xmediator.core.api.entities

/**
 * Outcome of starting the mediated networks at initialization, one result a network.
 */
public data class MediationResult(val networkInitResults: List<NetworkInitResult>)

public sealed class NetworkInitResult {
    public abstract val name: String

    public data class Success(override val name: String) : NetworkInitResult()

    public data class Failure(override val name: String, val error: InstanceError) : NetworkInitResult()
}
