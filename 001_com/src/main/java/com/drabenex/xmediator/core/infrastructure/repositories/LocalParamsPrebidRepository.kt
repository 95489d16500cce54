package com.drabenex.xmediator.core.infrastructure.repositories

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a bid's local params (objects such as a network's loaded ad, which can't travel in a
 * request) on the device, and gives the params that stand for them in the waterfall request; the
 * instance that the waterfall answer makes of the bid gets them back.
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

    /**
     * The params with the local params stored under their id in place of the id; each stored set
     * is handed out once. Params without a known id are returned as they are.
     */
    fun restore(params: Map<String, Any>): Map<String, Any> {
        val stored = (params[LOCAL_PARAMS_ID] as? String)?.let { localParams.remove(it) } ?: return params
        return params - LOCAL_PARAMS_ID + stored
    }
}
