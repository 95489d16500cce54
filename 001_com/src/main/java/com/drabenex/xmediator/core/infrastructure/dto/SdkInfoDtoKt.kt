/*
 * Copies the three version fields of AppDetails into the JSON-annotated SdkInfoDto.
 */
@file:JvmName("SdkInfoDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

fun AppDetails.toSdkInfoDto() =
    SdkInfoDto(
        sdkVersion = sdkVersion,
        clientVersion = clientVersion,
        adapterVersions = adapterVersions,
    )
