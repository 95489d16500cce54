/*
 * Returns the shared log builder's current text, read afresh on each call.
 */
package com.drabenex.xmediator.mediation.chartboost

internal class ChartboostConsentLogProvider(private val log: StringBuilder) : () -> String {
    override fun invoke(): String {
        return log.toString()
    }
}
