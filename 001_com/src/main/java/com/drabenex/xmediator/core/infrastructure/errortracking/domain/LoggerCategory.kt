/*
 * Exposes a shared REPORT logging category as an extension on Category's companion.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.utils.logging.Category

private val report = Category("REPORT")

internal val Category.Companion.Report: Category
    get() = report
