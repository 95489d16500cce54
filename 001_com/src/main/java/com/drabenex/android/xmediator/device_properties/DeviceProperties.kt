package com.drabenex.android.xmediator.device_properties

import android.app.Application
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * Reads the device's properties through one instance of each provider class asked for, made with
 * its default level and initialized with the app the first time it is asked for.
 */
object DeviceProperties {

    private var application: Application? = null
    private val providers = mutableMapOf<KClass<out PropertyProvider>, PropertyProvider>()

    /**
     * Another app closes and drops the providers made for the one before.
     */
    @Synchronized
    fun initialize(application: Application) {
        if (this.application === application) return
        providers.values.forEach { it.close() }
        providers.clear()
        this.application = application
    }

    /**
     * MEDIUM by default, the level at which the memory provider adds the app's own memory keys
     * that the app status reads. Null values are left out; before initialize the map is empty.
     */
    @Synchronized
    fun getInfoMap(
        providerClasses: List<KClass<out PropertyProvider>>,
        infoLevel: InfoLevel = InfoLevel.MEDIUM
    ): Map<String, Any> {
        val application = application ?: return mapOf()
        val info = mutableMapOf<String, Any>()
        providerClasses.forEach { providerClass ->
            val provider = providers.getOrPut(providerClass) {
                providerClass.java.getDeclaredConstructor().newInstance().apply { initialize(application) }
            }
            provider.getInfoMap(infoLevel).forEach { (key, value) -> if (value != null) info[key] = value }
        }
        return info
    }
}

fun Map<String, Any>.toJsonString(): String = JSONObject(this).toString()

/**
 * The cast is unchecked, so a value of another type fails only where the caller uses it as T.
 */
fun <T> Map<String, Any>.retrieve(key: Key, defaultValue: T): T {
    return if (containsKey(key.toString())) {
        this[key.toString()] as T
    } else {
        defaultValue
    }
}

fun <T> Map<String, Any>.retrieve(key: CustomKey, defaultValue: T): T {
    return if (containsKey(key.toString())) {
        this[key.toString()] as T
    } else {
        defaultValue
    }
}
