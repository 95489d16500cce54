/*
 * Exposes one shared logging category for remote-config messages as an extension property on
 * Category's companion.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

private val remoteConfigCategory = Category("REMOTE-CONFIG")

internal val Category.Companion.RemoteConfig: Category get() = remoteConfigCategory
