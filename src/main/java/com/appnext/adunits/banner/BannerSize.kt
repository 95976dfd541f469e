package com.appnext.adunits.banner

import androidx.annotation.Keep

import app.lambda.AdUnitType
import app.lambda.NoArgAction10
import app.lambda.NoArgAction3
import app.lambda.NoArgAction4
import app.lambda.NoArgAction8

/**
 * Each size pairs pixel width and height with a numeric id and an ad unit type. LARGE_BANNER and
 * SUGGESTED_BANNER share 320x100 but differ in id and type.
 */
@Keep
enum class BannerSize(
    val width: Int,
    val height: Int,
    val id: Int,
    val adUnitType: AdUnitType) {

    SMALL_BANNER(320, 50, 1002, NoArgAction8.INSTANCE),
    LARGE_BANNER(320, 100, 1012, NoArgAction3.INSTANCE),
    MEDIUM_RECTANGLE(300, 250, 1022, NoArgAction4.INSTANCE),
    SUGGESTED_BANNER(320, 100, 972, NoArgAction10.INSTANCE)
}
