/*
 * Implements the repository by passing each call to the Room DAO. It catches and logs every
 * exception, so database failures never reach callers. Writes and deletes fail silently, and a
 * failed count returns null.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.util.Log
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository

internal class HealthCheckRoomRepository(
    healthCheckDatabase: HealthCheckDatabase
) : HealthCheckRepository {

    /**
     * Fetched once at construction and reused for every call.
     */
    private val eventDao: EventDao = healthCheckDatabase.eventDao()

    override suspend fun addEvent(event: Event) {
        try {
            eventDao.addEvent(event)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error adding event", e)
        }
    }

    /**
     * Null means the query failed, which keeps it apart from a real count of 0.
     */
    override suspend fun getEventCountByType(type: Int): Int? = try {
        eventDao.getEventCountByType(type)
    } catch (e: Exception) {
        Log.e("HealthTracker", "Error getting event count by type", e)
        null
    }

    override suspend fun deleteOutdatedEvents(timestamp: Long, type: Int) {
        try {
            eventDao.deleteOutdatedEvents(timestamp, type)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error deleting outdated events", e)
        }
    }
}
