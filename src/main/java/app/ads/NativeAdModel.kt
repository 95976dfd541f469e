package app.ads

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.lambda.FullScreenVideoUnitType
import app.model.buildSignature
import app.model.isAppInstalled

class NativeAdModel(
    val placementId: String,
    val adUnitType: AdUnitType,
    val categories: String?,
    val specificCategories: String?,
    val sp: String,
    val sk: String,
) : AdDataSource {

    /**
     * Defaults to the full-screen video unit type and empty categories, sp and sk.
     */
    constructor(placementId:String) : this(placementId, FullScreenVideoUnitType,"","","","")

    /**
     * Fixed string, printed as VID by toString.
     */
    override fun getTitle(): String = "3.0.0.16"
    override fun getDescription(): String = adUnitType.trackingId
    override fun getImageUrl(): String = adUnitType.adUnitId
    override fun getCampaignId(): String = placementId
    override fun getBehavior(): AdUnitType = adUnitType
    override fun getPackageName(): String? = categories
    override fun getButtonText(): String? = specificCategories
    override fun getStoreUrl(): String = sp
    override fun getCategory(): String = sk
    /**
     * Recomputed on every read rather than stored.
     */
    override fun getAppId(): String = buildSignature()
    override fun isInstalled(): Boolean = isAppInstalled()

    /**
     * True only when the current signature equals the one passed in.
     */
    override fun matchesPackage(previousSignature: String): Boolean {
         return buildSignature() == previousSignature
    }

    override fun toString(): String {
        return "NativeAdModel(VID='$title', TID='$description', AUID='$imageUrl', " +
                "placementID='$placementId', categories=$categories, " +
                "specificCategories=$specificCategories, sp=$sp, " +
                "sk=$sk, adUnitType=$adUnitType)"
    }
}
