/*
 * Holds the two Pangle log categories, one for ads and one for bidding, each made once and
 * returned to every caller.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val pangleCategory = Category("NW-PANGLE")
private val pangleBiddingCategory = Category("NW-PANGLE-BIDDING")

internal fun Category.Companion.getPangle(): Category = pangleCategory

internal fun Category.Companion.getPangleBidding(): Category = pangleBiddingCategory
