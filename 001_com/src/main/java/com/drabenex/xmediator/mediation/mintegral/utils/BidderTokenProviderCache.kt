package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the SDK's buyer token for server-side bids: fetched once the SDK has started, or when a
 * bid first asks for it.
 */
internal class BidderTokenProviderCache {
    @Volatile
    private var context: Context? = null
    @Volatile
    private var token: String? = null
    private val mutex = Mutex()

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The kept token, else the SDK's, kept once it has one; null before the SDK has started.
     */
    suspend fun fetchBidderToken(): String? = mutex.withLock {
        token ?: context?.let { BidManager.getBuyerUid(it) }?.takeIf { it.isNotBlank() }?.also { token = it }
    }
}
