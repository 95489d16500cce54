/*
 * Lists the event operations that trackers need: store an event, count events by type, and delete
 * old events.
 */
package com.drabenex.xmediator.healthcheck.domain

import com.drabenex.xmediator.healthcheck.infrastructure.database.Event

interface HealthCheckRepository {
    suspend fun addEvent(event: Event)
    suspend fun getEventCountByType(type: Int): Int?
    suspend fun deleteOutdatedEvents(timestamp: Long, type: Int)
}
