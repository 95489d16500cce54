package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * The rules that attribute an error to a component by the classes in its stack.
 */
internal interface RulesRepository {
    fun findAllRules(): Set<ErrorRule>
}
