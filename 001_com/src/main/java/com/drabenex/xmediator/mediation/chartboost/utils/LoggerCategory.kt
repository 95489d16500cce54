/*
 * A single Category, marked NW-CHARTBOOST, reached as Category.chartboost for Chartboost log
 * lines.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val chartboostCategory = Category("NW-CHARTBOOST")

internal val Category.Companion.chartboost: Category get() = chartboostCategory
