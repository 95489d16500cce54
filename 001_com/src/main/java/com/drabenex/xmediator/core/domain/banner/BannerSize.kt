/*
 * Maps the public Banner.Size values onto fixed width and height pairs kept for adapters, with one
 * object per size.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

@Suppress("ConvertObjectToDataObject")
@Deprecated(message = "Used only to maintain backwards compatibility with adapters.")
sealed class BannerSize private constructor(val width: Int, val height: Int) {

    // The banner is 320x50
    object Phone : BannerSize(width = 320, height = 50)

    // The banner is 728x90
    object Tablet : BannerSize(width = 728, height = 90)

    // The banner is 300x250
    object Mrec : BannerSize(width = 300, height = 250)

    companion object {

        /**
         * The when has no else branch, so a new Banner.Size value without a branch here fails to
         * compile.
         */
        fun from(bannerSize: Banner.Size): BannerSize = when (bannerSize) {
            Banner.Size.Phone -> BannerSize.Phone
            Banner.Size.Tablet -> BannerSize.Tablet
            Banner.Size.Mrec -> BannerSize.Mrec
        }
    }
}
