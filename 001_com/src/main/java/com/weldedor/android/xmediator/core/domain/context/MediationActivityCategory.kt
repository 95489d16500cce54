/*
 * Log category for mediation activity; each read builds a new Category instance.
 */
package com.weldedor.android.xmediator.core.domain.context

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.mediationActivity: Category
    get() = Category("MEDIATION_ACTIVITY")
