package com.drabenex.xmediator.core.infrastructure.repositories

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a bid's local params (objects such as a network's loaded ad, which can't travel in a
 * request) on the device, and gives the params that stand for them in the waterfall request.
 */
internal object LocalParamsPrebidRepository {

    const val LOCAL_PARAMS_ID = "local_params_id"

    private val localParams = ConcurrentHashMap<String, Map<String, Any>>()

    /**
     * Stores the params under a new id and returns that id as the only param; no params, no id.
     */
    fun store(localParams: Map<String, Any>): Map<String, Any> {
        if (localParams.isEmpty()) return emptyMap()
        val id = UUID.randomUUID().toString()
        this.localParams[id] = localParams
        return mapOf(LOCAL_PARAMS_ID to id)
    }
}
