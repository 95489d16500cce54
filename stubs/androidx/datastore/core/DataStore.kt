/*
 * Stand-in for androidx.datastore (an AAR, not on Maven Central): the DataStore interface, with
 * only the members the project calls.
 */
package androidx.datastore.core

import kotlinx.coroutines.flow.Flow

interface DataStore<T> {
    /** The stored data: its current value first, then every change. */
    val data: Flow<T>

    /** Replaces the stored data with what transform makes of it, one update at a time. */
    suspend fun updateData(transform: suspend (t: T) -> T): T
}
