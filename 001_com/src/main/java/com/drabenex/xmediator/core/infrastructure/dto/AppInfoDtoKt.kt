/*
 * Copies the four identity fields of AppDetails, one for one, into the wire DTO.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toAppInfoDto() = AppInfoDto(
    appKey = this.appKey,
    platform = this.platform,
    bundleId = this.bundleId,
    appVersion = this.appVersion
)
