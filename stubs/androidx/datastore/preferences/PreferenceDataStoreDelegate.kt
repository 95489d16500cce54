/*
 * Stand-in for androidx.datastore's preferencesDataStore (an AAR, not on Maven Central): one
 * DataStore per name in the process, kept in memory and written through to a file of the app,
 * files/datastore/<name>.preferences_pb (here JSON of its string and boolean values).
 */
package androidx.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

private val stores = mutableMapOf<String, DataStore<Preferences>>()

fun preferencesDataStore(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> =
    ReadOnlyProperty { context, _ ->
        synchronized(stores) {
            // Delegates with the same name share one store here, whereas the library gives each
            // delegate its own store and throws when two are active for one file.
            stores.getOrPut(name) {
                FilePreferencesDataStore(File(context.applicationContext.filesDir, "datastore/$name.preferences_pb"))
            }
        }
    }

private class FilePreferencesDataStore(private val file: File) : DataStore<Preferences> {
    private val state = MutableStateFlow(read())
    private val mutex = Mutex()

    override val data: Flow<Preferences> = state

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences =
        mutex.withLock {
            val updated = transform(state.value)
            if (updated != state.value) {
                withContext(Dispatchers.IO) { write(updated) }
                state.value = updated
            }
            updated
        }

    private fun read(): Preferences {
        val preferences = MutablePreferences()
        if (file.exists()) {
            val json = JSONObject(file.readText())
            json.keys().forEach { preferences[Preferences.Key<Any>(it)] = json.get(it) }
        }
        return preferences
    }

    private fun write(preferences: Preferences) {
        val json = JSONObject()
        preferences.asMap().forEach { (key, value) -> json.put(key.name, value) }
        file.parentFile?.mkdirs()
        file.writeText(json.toString())
    }
}
