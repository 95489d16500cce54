/*
 * Room queries on the events table: insert, count by type, and delete old rows of one type.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {
    /**
     * With the default id of 0 and autoGenerate, each insert gets a new row; REPLACE applies only
     * when an existing id is passed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addEvent(event: Event)

    @Query("SELECT COUNT(*) FROM events WHERE type = :type")
    suspend fun getEventCountByType(type: Int): Int

    /**
     * The comparison is strict, so rows at exactly timestamp are kept.
     */
    @Query("DELETE FROM events WHERE timestamp < :timestamp AND type = :type")
    suspend fun deleteOutdatedEvents(timestamp: Long, type: Int)
}
