package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Why an ad was not shown: its kind (the error's class name, e.g. "NotRequested") and text.
 */
data class ShowErrorDto(val type: String, val message: String)

fun ShowError.toDto(): ShowErrorDto = ShowErrorDto(javaClass.simpleName, message)
