/*
 * Gives each banner an ImpressionTracker with its own scope on the main dispatcher. The
 * SupervisorJob keeps one failing child coroutine from cancelling its siblings.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class DefaultImpressionTrackerFactory(
    private val coroutineDispatchers: CoroutineDispatchers = CoroutineDispatchers(),
) : ImpressionTrackerFactory {

    override fun create(uuid: String): ImpressionTracker = ImpressionTracker(
        CoroutineScope(SupervisorJob() + coroutineDispatchers.main),
        coroutineDispatchers,
        taskName = "Impression",
        uuid = uuid,
    )
}
