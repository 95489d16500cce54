/*
 * Creates a network adapter from its class name by reflection: it loads the class, builds it with
 * the no-argument constructor and casts the result to InitializableNetwork. Exceptions from
 * lookup, construction or the cast are logged and returned as an InvalidClassname error rather
 * than thrown.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.InitializableNetworkProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ReflectingInitializableNetworkProvider : InitializableNetworkProvider {

    override fun get(adapterClassName: String): Either<AdapterLoadError, InitializableNetwork> {
        return try {
            val clazz = Class.forName(adapterClassName).newInstance()
            // The cast runs after construction, so a class of the wrong type is still instantiated
            // before the ClassCastException reaches the catch.
            val network = clazz as InitializableNetwork
            network.success()
        } catch (exception: Exception) {
            XMediatorLogger.error { "(Reflection) exception: ${exception.message}" }
            AdapterLoadError.InvalidClassname.error()
        }
    }
}
