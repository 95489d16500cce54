package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Gives the network whose class name the backend names.
 */
internal interface InitializableNetworkProvider {
    fun get(adapterClassName: String): Either<AdapterLoadError, InitializableNetwork>
}
