package com.drabenex.xmediator.mediation.mintegral

import com.mbridge.msdk.out.RewardVideoListener

/**
 * The SDK's rewarded video listener, plus a load failure that carries only an error name.
 */
internal interface ExtendedRewardVideoListener : RewardVideoListener {
    fun onLoadFailed(errorName: String)
}
