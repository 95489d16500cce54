package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

/**
 * One Mintegral full-screen ad through one of the SDK's handlers; the interstitial and rewarded
 * adapters hand it their listeners.
 */
internal interface FullScreenCustomAdapter {
    fun load(activity: Activity, loadParams: MintegralLoadParams)

    fun isReady(): Boolean

    fun show()

    fun destroy()

    fun setLoadListener(loadListener: LoadableListener?)

    fun setShowListener(showListener: AdapterShowListener?)

    /**
     * Only rewarded ads have a reward to give.
     */
    fun setRewardedListener(rewardListener: RewardListener?) = Unit
}
