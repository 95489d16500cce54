/*
 * Groups the main, IO and default coroutine contexts behind open lazy properties, so a subclass
 * can override any of them.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

internal open class CoroutineDispatchers {
	open val main: CoroutineContext by lazy {
		Dispatchers.Main
	}
	open val IO: CoroutineContext by lazy {
		Dispatchers.IO
	}
	open val computation: CoroutineContext by lazy {
		Dispatchers.Default
	}
}
