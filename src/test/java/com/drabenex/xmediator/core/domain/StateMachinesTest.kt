/*
 * Drives BannerStateMachine and FullscreenStateMachine directly with actions. It records, in one
 * list, the actions each machine accepts (through the transition block) and the misuse callbacks
 * passed to its constructor. The expected lists therefore show, in call order, which actions are
 * accepted, which are refused with a callback and which are silently ignored. XMediatorToggles is
 * global, so tearDown clears the toggle that the banner test sets.
 */
package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import com.drabenex.xmediator.core.domain.banner.states.DestroyedState as BannerDestroyed
import com.drabenex.xmediator.core.domain.banner.states.LoadedState as BannerLoaded
import com.drabenex.xmediator.core.domain.banner.states.LoadingState as BannerLoading
import com.drabenex.xmediator.core.domain.rewarded.states.CancelledState
import com.drabenex.xmediator.core.domain.rewarded.states.DestroyedState
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.rewarded.states.NoFillState

class StateMachinesTest {

    private val events = mutableListOf<String>()

    @After
    fun tearDown() = XMediatorToggles.setToggles(emptySet())

    /**
     * transition runs the block only for an accepted action. The block records the action's
     * toString, for example "Load".
     */
    private fun BannerStateMachine.run(action: BannerAction) = transition(action) { events += "$action" }

    private fun FullscreenStateMachine.run(action: FullscreenAction) = transition(action) { events += "$action" }

    /**
     * The four callbacks are positional: load after use, show after use, show before any load, and
     * show while loading.
     */
    private fun fullscreen() = FullscreenStateMachine(
        { events += "load already used" }, { events += "show already used" },
        { events += "show not requested" }, { events += "show loading" }
    )

    @Test
    fun theBannerLoadsRefreshesAndRefusesAnyUseOnceDestroyed() {
        // Walkthrough: Fill before Load is ignored, Load is accepted, a second Load while loading
        // is ignored, and Fill is accepted. The next Load and NoFill are accepted too, and the
        // machine stays Loaded.
        val banner = BannerStateMachine { events += "already used" }
        banner.run(BannerAction.Fill)
        banner.run(BannerAction.Load)
        banner.run(BannerAction.Load)
        banner.run(BannerAction.Fill)
        banner.run(BannerAction.Load)
        banner.run(BannerAction.NoFill)
        // A NoFill during a reload keeps the banner Loaded with its earlier ad.
        assertEquals(BannerLoaded, banner.state)
        banner.run(BannerAction.Destroy)
        banner.run(BannerAction.Load)
        // The second Destroy is ignored without a callback, while the Load before it is refused
        // with "already used".
        banner.run(BannerAction.Destroy)
        assertEquals(listOf("Load", "Fill", "Load", "NoFill", "Destroy", "already used"), events)
        assertEquals(BannerDestroyed, banner.state)

        // Without the request cancelling fix a second load while loading is let through.
        XMediatorToggles.setToggles(setOf("xmediator_banner_request_cancelling_fix_disabled"))
        events.clear()
        val unfixed = BannerStateMachine { events += "already used" }
        unfixed.run(BannerAction.Load)
        unfixed.run(BannerAction.Load)
        assertEquals(listOf("Load", "Load"), events)
        // With the toggle set, the second Load is accepted and the state stays Loading.
        assertEquals(BannerLoading, unfixed.state)
    }

    @Test
    fun aFullscreenAdShowsOnceAfterItsLoadAndReportsMisuse() {
        // Walkthrough: show before load, show while loading, and load after fill are refused. Show
        // and Dismissed are accepted once; a second show and any load after Destroy are refused.
        val ad = fullscreen()
        ad.run(FullscreenAction.Show)
        ad.run(FullscreenAction.Load)
        ad.run(FullscreenAction.Show)
        ad.run(FullscreenAction.Fill)
        ad.run(FullscreenAction.Load)
        assertEquals(LoadedState, ad.state)
        ad.run(FullscreenAction.Show)
        ad.run(FullscreenAction.Dismissed)
        ad.run(FullscreenAction.Show)
        ad.run(FullscreenAction.Destroy)
        ad.run(FullscreenAction.Load)
        assertEquals(DestroyedState, ad.state)
        assertEquals(
            listOf("show not requested", "Load", "show loading", "Fill", "load already used", "Show", "Dismissed",
                "show already used", "Destroy", "load already used"),
            events
        )

        events.clear()
        val noFill = fullscreen()
        noFill.run(FullscreenAction.Load)
        noFill.run(FullscreenAction.NoFill)
        // Showing after NoFill counts as "show already used", and the state stays NoFill.
        noFill.run(FullscreenAction.Show)
        assertEquals(NoFillState, noFill.state)
        val idle = fullscreen()
        idle.run(FullscreenAction.Destroy)
        idle.run(FullscreenAction.Load)
        // Destroying before any load leads to CancelledState rather than DestroyedState, and a
        // later Load is refused.
        assertEquals(CancelledState, idle.state)
        assertEquals(listOf("Load", "NoFill", "show already used", "Destroy", "load already used"), events)
    }
}
