/*
 * Gives debugging-suite code its own log category, read as Category.debuggingSuite.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Made once, so every read returns the same object.
 */
private val debuggingSuiteCategory = Category("DEBUGGING-SUITE")

internal val Category.Companion.debuggingSuite: Category get() = debuggingSuiteCategory
