package com.drabenex.xmediator.core.utils

/**
 * Default hosts used by the library; they can be overridden at runtime.
 */
object HostSupplier {
    @JvmStatic
    var host: String = "https://api.mediation.example/"

    @JvmStatic
    var loggerHost: String = "https://logs.collector.solarwinds.com"
}
