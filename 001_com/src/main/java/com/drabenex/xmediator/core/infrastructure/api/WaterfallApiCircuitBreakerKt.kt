/*
 * Exposes one shared logging category for circuit-breaker messages through an extension on
 * Category's companion.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.utils.logging.Category

private val circuitBreakerCategory = Category("CIRCUIT-BREAKER")

internal val Category.Companion.CircuitBreaker: Category get() = circuitBreakerCategory
