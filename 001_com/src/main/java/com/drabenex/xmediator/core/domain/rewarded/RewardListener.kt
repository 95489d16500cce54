package com.drabenex.xmediator.core.domain.rewarded

/**
 * Told when the user earned the reward of a rewarded ad.
 */
interface RewardListener {
    fun onEarnReward()
}
