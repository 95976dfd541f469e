/*
 * Gives each fixed banner format its width, height, numeric id and ad unit type object.
 * LARGE_BANNER and SUGGESTED_BANNER are both 320x100 and differ only by id and type.
 */
package com.appnext.adunits.banner

import androidx.annotation.Keep

import app.lambda.AdUnitType
import app.lambda.LargeBannerType
import app.lambda.MediumRectangleType
import app.lambda.SmallBannerType
import app.lambda.SuggestedBannerType

@Keep
enum class BannerSize(
    val width: Int,
    val height: Int,
    val id: Int,
    val adUnitType: AdUnitType) {

    SMALL_BANNER(320, 50, 1002, SmallBannerType.INSTANCE),
    LARGE_BANNER(320, 100, 1012, LargeBannerType.INSTANCE),
    MEDIUM_RECTANGLE(300, 250, 1022, MediumRectangleType.INSTANCE),
    SUGGESTED_BANNER(320, 100, 972, SuggestedBannerType.INSTANCE)
}
