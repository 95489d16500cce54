/*
 * Room table "events", one timestamped row per event, with optional extra data.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
class Event(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: Int,
    val extraData: String?,
    val timestamp: Long
)
