/*
 * Holds the request parameters of one ad unit and exposes them through AdDataSource. Tracking and
 * ad unit ids are read from the unit type once, at construction, while the signature is rebuilt on
 * every call.
 */
package ads.rewarded

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled
import com.appnext.adunits.rewardedads.RewardedPostback

/**
 * Each AdDataSource getter returns one constructor or derived field.
 */
internal class NativeAdModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val categories: String? = "",
    private val specificCategories: String? = "",
    val sp: String = "",
    val sk: String = "",
    val rewardedPostback: RewardedPostback? = null,
) : AdDataSource {
    /**
     * Fixed version string, reported by getSdkVersion and toString.
     */
    private val sdkVersion: String = "3.0.0.16"
    /**
     * Stored once here, and getTrackingId returns this stored value.
     */
    private val trackingId: String = adUnitType.trackingId
    private val adUnitId: String = adUnitType.adUnitId

    override fun getPlacementId(): String = placementId

    override fun getSdkVersion(): String = sdkVersion

    override fun getTrackingId(): String = trackingId

    override fun getAdUnitId(): String = adUnitId

    /**
     * May be null, although the default is an empty string.
     */
    override fun getSpecificCategories(): String? = specificCategories

    override fun getSearchKeyword(): String = sk

    override fun getCategories(): String? = categories

    override fun getSearchByPackage(): String = sp

    override fun getAdUnitType(): AdUnitType = adUnitType

    /**
     * Built by the buildSignature extension on each call and not cached.
     */
    override fun getSignature(): String = buildSignature()

    override fun isInstalled(): Boolean = isAppInstalled()

    /**
     * Compares a freshly built signature with the earlier one by string equality.
     */
    override fun matchesSignature(previousSignature: String): Boolean =
        buildSignature() == previousSignature

    /**
     * Includes the postback. VID, TID and AUID label the SDK version, tracking id and ad unit id.
     */
    override fun toString(): String =
        "NativeAdModel(VID='$sdkVersion', TID='$trackingId', AUID='$adUnitId', " +
            "placementID='$placementId', categories=$categories, " +
            "specificCategories=$specificCategories, sp=$sp, sk=$sk, " +
            "adUnitType=$adUnitType, rewardedPostback=$rewardedPostback)"
}
