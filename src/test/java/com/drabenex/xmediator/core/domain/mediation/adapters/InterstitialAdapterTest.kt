/*
 * Checks two behaviors of the InterstitialAdapter base class. An exception thrown by onShowed
 * becomes a ShowFailed report to showListener instead of escaping show. destroy calls onDestroy
 * only after load has run.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdapterTest {

    /**
     * Records load and destroy, reports itself ready and throws from onShowed.
     */
    private class BrokenAdapter : InterstitialAdapter() {
        val calls = mutableListOf<String>()
        override fun isReady() = true
        override fun onLoad() { calls += "load" }
        override fun onShowed(activity: Activity) { throw IllegalStateException("no ad view") }
        override fun onDestroy() { calls += "destroy" }
    }

    /**
     * Records only the errors, since the tests check nothing else.
     */
    private class RecordingShowListener : AdapterShowListener {
        val errors = mutableListOf<AdapterShowError>()
        override fun onShowed() {}
        override fun onFailedToShow(adapterShowError: AdapterShowError) { errors += adapterShowError }
        override fun onClicked() {}
        override fun onDismissed() {}
        override fun onNetworkImpression() {}
    }

    @Test
    fun aNetworkThatThrowsOnShowReportsAShowFailure() {
        val adapter = BrokenAdapter()
        val listener = RecordingShowListener()
        adapter.showListener = listener

        // show returns normally even though onShowed throws.
        adapter.show(Robolectric.buildActivity(Activity::class.java).setup().get())

        // The error is reported as ShowFailed with errorName "show_exception".
        assertEquals(listOf(AdapterShowError.ShowFailed(errorName = "show_exception")), listener.errors)
    }

    @Test
    fun destroyReachesTheNetworkOnlyAfterALoad() {
        val adapter = BrokenAdapter()

        adapter.destroy()
        // destroy before any load does not reach onDestroy.
        assertEquals(emptyList<String>(), adapter.calls)

        adapter.load()
        adapter.destroy()
        assertEquals(listOf("load", "destroy"), adapter.calls)
    }
}
