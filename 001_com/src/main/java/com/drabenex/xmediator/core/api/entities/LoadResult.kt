/*
 * Bundles the per-instance results of one waterfall with its ids and extras.
 */
package com.drabenex.xmediator.core.api.entities

public data class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>,
) {
    /**
     * Set once at construction. It is true when any instance succeeded and false for an empty
     * list.
     */
    public val isSuccessful: Boolean = successResultOrNull() != null

    public fun successResultOrNull(): InstanceResult.Success? = instances
        .filterIsInstance<InstanceResult.Success>()
        .firstOrNull()
}
