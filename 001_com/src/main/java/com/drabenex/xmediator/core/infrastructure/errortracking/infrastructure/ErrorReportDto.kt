/*
 * Wraps a saved ErrorReport into the error endpoint's body, together with the app and SDK blocks
 * of the given app details.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.infrastructure.dto.AppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfoDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

/**
 * The body of xmediator/error: the app and SDK the report comes from, and the error itself.
 */
internal class ErrorReportDto(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("error") val error: ErrorDetailsDto,
) {
    companion object {
        /**
         * The app details are the ones passed in when sending and are not stored in the report. A
         * report saved in an earlier run therefore goes out with the app and SDK details of the
         * run that sends it.
         */
        fun from(errorReport: ErrorReport, appDetails: AppDetails) = ErrorReportDto(
            app = appDetails.toAppInfoDto(),
            sdk = appDetails.toSdkInfoDto(),
            error = ErrorDetailsDto.from(errorReport),
        )
    }
}
