/*
 * A tracker that is set up with a repository and exposes a report map.
 */
package com.drabenex.xmediator.healthcheck.domain

interface Tracker {

    suspend fun initialize(healthCheckRepository: HealthCheckRepository)

    val report: Map<String, Any?>
}
