package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.Key
import org.json.JSONObject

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
