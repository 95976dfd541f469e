package ads.rewarded

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled
import com.appnext.adunits.rewardedads.RewardedPostback

/**
 * Each AdDataSource getter returns one constructor or derived field, e.g. getTitle returns
 * sdkVersion and getImageUrl returns adUnitId.
 */
internal class NativeAdModel(
    val placementId: String,
    val adUnitType: AdUnitType,
    val categories: String? = "",
    val specificCategories: String? = "",
    val sp: String = "",
    val sk: String = "",
    val rewardedPostback: RewardedPostback? = null,
) : AdDataSource {
    val sdkVersion: String = "3.0.0.16"
    /**
     * Both ids are computed once from adUnitType when the object is built.
     */
    val trackingId: String = adUnitType.trackingId
    val adUnitId: String = adUnitType.adUnitId

    override fun getCampaignId(): String = placementId

    override fun getTitle(): String = sdkVersion

    override fun getDescription(): String = trackingId

    override fun getImageUrl(): String = adUnitId

    override fun getButtonText(): String? = specificCategories

    override fun getCategory(): String = sk

    override fun getPackageName(): String? = categories

    override fun getStoreUrl(): String = sp

    override fun getBehavior(): AdUnitType = adUnitType

    override fun getAppId(): String = buildSignature()

    override fun isInstalled(): Boolean = isAppInstalled()

    /**
     * True only when the signature computed from the current fields equals the given one.
     */
    override fun matchesPackage(previousSignature: String): Boolean =
        buildSignature() == previousSignature

    override fun toString(): String =
        "NativeAdModel(VID='$sdkVersion', TID='$trackingId', AUID='$adUnitId', " +
            "placementID='$placementId', categories=$categories, " +
            "specificCategories=$specificCategories, sp=$sp, sk=$sk, " +
            "adUnitType=$adUnitType, rewardedPostback=$rewardedPostback)"
}
