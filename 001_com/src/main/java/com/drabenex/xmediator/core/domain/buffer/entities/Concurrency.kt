/*
 * Holds a single parallelism count for buffer work.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

data class Concurrency(val parallelism: Int)
