/*
 * Row model holding one partner name and whether it is selected for testing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

data class PartnerUI(val name: String, val isSelected: Boolean = false) {
    companion object {
        fun empty(): PartnerUI = PartnerUI("None")
    }
}
