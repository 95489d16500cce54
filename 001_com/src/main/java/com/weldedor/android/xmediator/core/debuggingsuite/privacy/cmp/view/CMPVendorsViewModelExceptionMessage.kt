/*
 * Builds the view model's log text on demand from the throwable's message and cause.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

internal class CMPVendorsViewModelExceptionMessage(
    private val throwable: Throwable
) : () -> String {
    override fun invoke(): String {
        return "CMPVendorsViewModel: " +
            "${throwable.message} - ${throwable.cause}"
    }
}
