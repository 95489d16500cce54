/*
 * Adds events through HealthCheckRoomRepository and checks the counts per type after a deletion
 * and after a write that reuses an id. The events get ids 1, 2 and 3 in insert order, as the
 * replace step shows: writing id 2 as type 2 removes the last type-1 event.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job: the health check's repository over its database keeps, counts, replaces and deletes events as EventDao's queries say. */
class HealthCheckDatabaseTest {
    @Test
    fun eventsAreCountedByTypeReplacedByIdAndOutdatedOnesDeleted() = runBlocking {
        val repository = HealthCheckRoomRepository(HealthCheckDatabase())
        repository.addEvent(Event(type = 1, extraData = null, timestamp = 100))
        repository.addEvent(Event(type = 1, extraData = "x", timestamp = 200))
        repository.addEvent(Event(type = 2, extraData = null, timestamp = 50))
        // Both type-1 events are counted, whatever their extra data.
        assertEquals(2, repository.getEventCountByType(1))

        // Of the type-1 events, the one at timestamp 100 is removed and the one at 200 kept; the
        // type-2 event at 50 survives.
        repository.deleteOutdatedEvents(200, 1)
        assertEquals(1, repository.getEventCountByType(1))
        assertEquals(1, repository.getEventCountByType(2))

        // An event with an existing id replaces the stored one instead of adding a fourth.
        repository.addEvent(Event(id = 2, type = 2, extraData = null, timestamp = 300))
        assertEquals(0, repository.getEventCountByType(1))
        assertEquals(2, repository.getEventCountByType(2))
    }
}
