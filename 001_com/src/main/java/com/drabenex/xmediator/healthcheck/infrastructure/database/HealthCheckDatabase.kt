package com.drabenex.xmediator.healthcheck.infrastructure.database

/**
 * The health check's store of events, kept in memory: the Room runtime that would generate it is
 * not on the class path. Its event DAO does what EventDao's queries say.
 */
internal class HealthCheckDatabase {
    private val eventDao = InMemoryEventDao()

    fun eventDao(): EventDao = eventDao

    private class InMemoryEventDao : EventDao {
        private val events = mutableMapOf<Long, Event>()
        private var lastId = 0L

        override suspend fun addEvent(event: Event): Unit = synchronized(this) {
            val id = if (event.id == 0L) ++lastId else event.id.also { lastId = maxOf(lastId, it) }
            events[id] = Event(id, event.type, event.extraData, event.timestamp)
        }

        override suspend fun getEventCountByType(type: Int): Int = synchronized(this) { events.values.count { it.type == type } }

        override suspend fun deleteOutdatedEvents(timestamp: Long, type: Int) {
            synchronized(this) { events.values.removeAll { it.timestamp < timestamp && it.type == type } }
        }
    }
}
