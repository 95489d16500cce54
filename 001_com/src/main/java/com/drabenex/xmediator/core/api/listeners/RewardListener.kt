/*
 * App callback for the moment a rewarded ad grants its reward.
 */
package com.drabenex.xmediator.core.api.listeners

public interface RewardListener {
    public fun onEarnedReward()
}
